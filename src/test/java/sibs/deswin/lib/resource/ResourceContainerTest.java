/*
 * Exercises the resource pooling classes. A ResourceContainer is built from a config file with one
 * resource per line and hands out and takes back resources. PoolManager and ObjectCache limit how
 * many objects of a class exist, and RunnablePool limits its worker threads. Each case pushes a
 * pool past its limit, checks the refusal, then returns an object and checks that it is reused.
 */
package sibs.deswin.lib.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;

public class ResourceContainerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes cfg to a fresh temp file and points the container at it through rscdir (the file's
	 * folder) and rsccfg (its name); the log goes to its own temp folder, and start runs only
	 * after both the log and the parameters are set.
	 */
	ResourceContainer container( String cfg ) throws Exception {
		File f = tmp.newFile();
		try ( FileWriter w = new FileWriter( f ) ) {
			w.write( cfg );
		}
		ResourceContainer rc = new ResourceContainer();
		Property p = new Property( "POOL" );
		p.parseParams( "rsccls=sibs.deswin.lib.resource.SimpleResource;rscdir=" + f.getParent() + ";rsccfg=" + f.getName() );
		rc.setLogStream( new LogStream( tmp.newFolder(), LogStream.FILE ) );
		rc.config( p );
		rc.start();
		return rc;
	}

	@Test
	public void connTimeoutRetryAndNoResourceAvailable() throws Exception {
		// Two connections make a and b the only entries, so the third call must fail; the upper
		// bound leaves room above the minimum wait for scheduling delays.
		ResourceContainer rc = container( "R=conn=2;timeout=100;retry=2\n" );
		ISharedResource a = rc.getResource(), b = rc.getResource();
		assertNotSame( a, b );
		assertEquals( "R", b.getName() );
		long t = System.currentTimeMillis();
		try {
			rc.getResource();
			fail();
		} catch ( Exception e ) {
			assertEquals( "No Resource Available", e.getMessage() );
			t = System.currentTimeMillis() - t;
			assertTrue( t + "ms", t >= 200 && t < 1000 ); // 2 esperas de 100 ms
		}
		// Unlocking a frees its slot, and the next request hands back that same instance rather
		// than a new one.
		a.unlock();
		assertSame( a, rc.getResource() );
		rc.stop();
	}

	@Test
	public void roundRobinOverConfiguredResources() throws Exception {
		// Each two-character name plus ';' takes three characters, so four picks read like
		// R1;R2;R3;R1; with chars 0–2 the first pick and chars 9–11 the fourth; the name set has
		// size 3 only if the first three picks differ.
		ResourceContainer rc = container( "R1=x=1\nR2=x=2\nR3=x=3\n" );
		String seq = "";
		for ( int i = 0; i < 4; i++ ) {
			ISharedResource r = rc.getResource( 0 );
			seq += r.getName() + ";";
			r.unlock();
		}
		assertEquals( 3, rc.getSize() );
		assertEquals( seq.substring( 0, 3 ), seq.substring( 9, 12 ) );
		assertEquals( 3, new java.util.HashSet<String>( java.util.Arrays.asList( seq.split( ";" ) ) ).size() );
		rc.stop();
	}

	/**
	 * recycle sets used to 0, so the test can see whether the cache recycled an object it dropped.
	 */
	public static class Cached implements IObjectChacheable {
		int used = 1;

		public void recycle() {
			used = 0;
		}
	}

	/**
	 * The 50 ms constructor keeps creation slow enough that concurrent get calls overlap.
	 */
	public static class Slow {
		public Slow() throws InterruptedException {
			Thread.sleep( 50 );
		}
	}

	@Test
	public void objectCacheAndRunnablePool() throws Exception {
		// Minimum 1, maximum 2: a third get is refused with maxobjects plus the class name, and
		// after both come back only one stays cached and is handed out again.
		ObjectCache oc = PoolManager.defineCache( Cached.class, 1, 2 );
		Cached o1 = (Cached) PoolManager.getInstance( Cached.class ), o2 = (Cached) PoolManager.getInstance( Cached.class );
		try {
			PoolManager.getInstance( Cached.class );
			fail();
		} catch ( Exception e ) {
			assertEquals( "maxobjects:" + Cached.class.getName(), e.getMessage() );
		}
		PoolManager.putInstance( o1 );
		PoolManager.putInstance( o2 ); // acima do minimo: largado
		assertEquals( 0, o2.used );
		assertEquals( "1 0", oc.size() + " " + oc.inUse() );
		assertSame( o1, PoolManager.getInstance( Cached.class ) );

		final ObjectCache two = new ObjectCache( Slow.class, 0, 2 ); // 4 pedidos ao mesmo tempo
		final int[] refused = new int[1];
		Thread[] ts = new Thread[4];
		for ( int i = 0; i < 4; i++ ) ( ts[i] = new Thread() {
			public void run() {
				try {
					two.get();
				} catch ( Exception e ) {
					synchronized ( refused ) { refused[0]++; }
				}
			}
		} ).start();
		for ( Thread t : ts ) t.join();
		// Two gets fit under the maximum and the other two are refused, even though all four start
		// together while the slow constructors run.
		assertEquals( "2 2", refused[0] + " " + two.size() );

		// With one to two worker threads, two held works fill the pool, so a third scheduleWork is
		// refused with maxobjects and the WorkThread class name.
		RunnablePool rp = new RunnablePool( 1, 2 );
		final CountDownLatch done = new CountDownLatch( 2 ), hold = new CountDownLatch( 1 );
		// The same work object runs on both threads; hold keeps both busy until it is released,
		// and done counts both finishes.
		IWork w = new IWork() {
			public void run() {
				try {
					hold.await();
				} catch ( InterruptedException e ) {
				}
				done.countDown();
			}
			public void release() {
			}
		};
		rp.startWork( w );
		rp.startWork( w );
		try {
			rp.scheduleWork( w );
			fail();
		} catch ( Exception e ) {
			assertEquals( "maxobjects:" + WorkThread.class.getName(), e.getMessage() );
		}
		hold.countDown();
		assertEquals( true, done.await( 5, TimeUnit.SECONDS ) );
		// Gives the finished threads time to return to the pool.
		Thread.sleep( 100 );
		rp.startWork( w ); // a thread devolvida serve de novo
		rp.release();
	}
}
