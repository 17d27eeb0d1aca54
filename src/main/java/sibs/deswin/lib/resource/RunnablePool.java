/*
 * Thread pool that takes WorkThread instances from an ObjectCache built with min and max. Each
 * work item is handed to a taken thread, which returns itself when done.
 */
package sibs.deswin.lib.resource;

public class RunnablePool implements IWorkManager {

	private ObjectCache tc;

	public RunnablePool(int min, int max) {

		tc = PoolManager.putObjectCache(this, new ObjectCache(WorkThread.class, min, max));

	} //-----

	public void startWork(IWork iwk) throws Exception {

		WorkThread w = (WorkThread) tc.get();

		w.startWork(tc, iwk);

	} //-----

	public void scheduleWork(IWork iwk) throws Exception {

		// Runs at once, just like startWork; nothing is delayed.
		WorkThread w = (WorkThread) tc.get();

		w.startWork(tc, iwk);

	} //-----

	public void release() {

		tc.release();

	} //-----

} //-----
