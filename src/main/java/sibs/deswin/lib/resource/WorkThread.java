/*
 * Pooled daemon worker that waits for one work item at a time and returns itself to its
 * ObjectCache after each run.
 */
package sibs.deswin.lib.resource;

public class WorkThread extends Thread implements IWork {

	private ObjectCache tc;
	private IWork iwk;
	private boolean running = false;

	public WorkThread() {

		setDaemon(true);

		start();

		// Spins until run holds the monitor, so a later startWork cannot notify before the thread
		// waits.
		try {

			while (!running) {

				Thread.sleep(10);

			} //-----

		} catch (Exception e) {
		} //-----

	} //-----

	public synchronized void startWork(ObjectCache ptc, IWork piwk) {

		tc = ptc;
		iwk = piwk;

		notify();

	} //-----

	public synchronized void release() {

		iwk = null;

		running = false;

		notify();

	} //-----

	public synchronized void run() {

		running = true;

		while (running) {

			try {

				wait();

				if (null != iwk) {

					iwk.run();

				} //-----

			} catch (Exception e) {
			} finally {

				// Exceptions from the work are swallowed; the thread goes back to the cache only
				// while still running.
				iwk = null;

				if (running) {

					tc.put(this);

				} //-----

				tc = null;

			} //-----

		} //-----

	} //-----

} //-----
