/*
 * Tests run an SAServer and a CarrekerServer inside one ServerGroup and drive its X.25 dispatchers
 * over loopback sockets. startGroup writes X25TCP.CFG with the Carreker port, starts both servers,
 * then waits until each port accepts connections. Most tests pair a listener socket, opened by
 * listen, with a caller socket, then check what each end reads and whether a connection ends with
 * EOFException. The group and both ports are static and shared by every test.
 */
package sibs.deswin.server.sas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sibs.deswin.server.ServerGroupTest.exchange;
import static sibs.deswin.server.ServerGroupTest.freePort;

import java.io.EOFException;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.com.IPersComConsumer;
import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.PersDualConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.PropertyFile;
import sibs.deswin.server.ServerGroup;
import sibs.deswin.server.ServerGroupTest;

/** Os dispatchers X.25 de um SAServer arrancado pelo ServerGroup (sobre o substituto de JavaX25). */
public class X25Test {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static ServerGroup sg;
	/**
	 * Both ports are picked before any file is written, because X25TCP.CFG and servers.prp embed
	 * them.
	 */
	static int sas, carreker;

	@BeforeClass
	public static void startGroup() throws Exception {
		sas = freePort(); carreker = freePort();
		ServerGroupTest.write( tmp.getRoot(), "X25TCP.CFG", "00001.12345=HNM=127.0.0.1;HPT=" + carreker + "\n" );
		sg = ServerGroupTest.startGroup( tmp.getRoot(), "servers.prp", "C=srvcls=CarrekerServer;conn=1;port=" + carreker + "\n"
			+ "X=srvcls=.sas.SAServer;conn=6;port=" + sas + ";rscdir=" + tmp.getRoot() + "\n" );
		for ( int p : new int[] { sas, carreker } ) { // a porta abre-se na thread da ligacao, depois do start()
			// Up to 52 connect attempts (i from 0 to 51) with 100 ms sleeps between them, about 5
			// s in all, before the ConnectException is rethrown.
			for ( int i = 0; ; i++ ) try {
				new Socket( "127.0.0.1", p ).close();
				break;
			} catch ( ConnectException e ) {
				if ( i > 50 ) throw e;
				Thread.sleep( 100 );
			}
		}
	}

	@AfterClass
	public static void stopGroup() throws Exception {
		sg.stop();
	}

	/** abre uma ligacao ao SAServer e envia a trama APL=... */
	static SocketIO open( String frame ) throws Exception {
		SocketIO sio = new SocketIO( "127.0.0.1", sas );
		// With a 5000 ms timeout, a missing answer fails the read instead of blocking the test.
		sio.setSocketTimeout( 5000 );
		sio.write( frame );
		return sio;
	}

	/** quem escuta so fica a espera depois de o SAServer tratar a trama */
	static SocketIO listen( String frame ) throws Exception {
		SocketIO sio = open( frame );
		// The delay is fixed, so a caller that connects before the listener registers finds nobody
		// listening.
		Thread.sleep( 500 );
		return sio;
	}

	@Test
	public void x25RequestIsAnsweredByX25SyncListener() throws Exception {
		// Each test uses its own UDF because JavaX25 keeps listeners in a static table keyed by
		// UDF, and call removes the entry, so one listener serves one call.
		SocketIO a = listen( "APL=X25SYNC\nUDF=54321" );
		SocketIO b = open( "APL=X25,NNA=99999,UDF=54321,MSG=hello" );
		// The listener reads an empty string before the first payload.
		assertEquals( "", a.readString() );
		assertEquals( "hello", a.readString() );
		a.write( "world" );
		assertEquals( "world", b.readString() );
		closed( a );
	}

	@Test
	public void x25ReaderReceivesWhatX25WriterWritesUntilWriterLeaves() throws Exception {
		SocketIO r = listen( "APL=X25Reader\nUDF=77777" );
		SocketIO w = open( "APL=X25Writer\nNNA=1\nUDF=77777" );
		// The writer and the reader each read an empty string before data flows.
		assertEquals( "", w.readString() );
		assertEquals( "", r.readString() );
		w.write( "um" );
		w.write( "dois" );
		assertEquals( "um", r.readString() );
		assertEquals( "dois", r.readString() );
		// Closing the writer ends the call, and JavaX25.hangup ends both sides, so the reader sees
		// EOF after the packets that already arrived.
		w.close();
		closed( r );
	}

	@Test
	public void x25RequestMappedByX25TcpCfgGoesToTheTcpHost() throws Exception {
		String rsp = new String( exchange( sas, "APL=X25,NNA=00001,UDF=12345,MSG=[MTYP]=\"AMlive1\"".getBytes() ) );
		assertTrue( rsp, rsp.startsWith( "[MTYP]=\"AMlive2\"" ) );
	}

	@Test( expected = EOFException.class )
	public void callToUdfNobodyListensOnClosesTheClient() throws Exception {
		// JavaX25.call returns false when no one listens on UDF 11111, and the client sees EOF.
		exchange( sas, "APL=X25,NNA=1,UDF=11111,MSG=hello".getBytes() );
	}

	@Test
	public void x25RequestWithoutMsgClosesTheClientAndCallsNobody() throws Exception {
		SocketIO a = listen( "APL=X25SYNC\nUDF=33333" );
		// The listener is still registered for the next call, which shows that the request without
		// MSG placed no call.
		closed( open( "APL=X25,NNA=1,UDF=33333" ) );
		SocketIO b = open( "APL=X25,NNA=1,UDF=33333,MSG=hi" );
		assertEquals( "", a.readString() );
		assertEquals( "hi", a.readString() );
		a.write( "ok" );
		assertEquals( "ok", b.readString() );
		closed( a );
	}

	/** uma classe que nao e um IAplDispatcher */
	public static class NotADispatcher {
		/**
		 * Never reset, so it stays false only while no test constructs the class.
		 */
		static boolean built;
		public NotADispatcher() {
			built = true;
		}
	}

	@Test
	public void aplNamingAClassThatIsNoDispatcherClosesTheClientWithoutBuildingIt() throws Exception {
		// The $ form is the binary name of the nested class.
		closed( open( "APL=sibs.deswin.server.sas.X25Test$NotADispatcher" ) );
		assertFalse( NotADispatcher.built );
	}

	@Test
	public void persDualConnectionCarriesWriteSideToReadSide() throws Exception {
		// Both sides share UDF 55555, so the writer's call reaches the reader's listen.
		File f = ServerGroupTest.write( tmp.getRoot(), "dual.prp", "T.read=HstName=127.0.0.1;HstPort=" + sas + ";APL=X25Reader;UDF=55555;RTY=1\n"
			+ "T.wrte=HstName=127.0.0.1;HstPort=" + sas + ";APL=X25Writer;NNA=1;UDF=55555;RTY=1\n" );
		final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
		PersDualConnection pdc = new PersDualConnection( new PropertyFile( f ), "T" );
		pdc.connect( new IPersComConsumer() {
			public void showConnectionStatus( PersConnection c, SocketIO s, int e ) {
			}
			public void dspMessage( SocketIO s, ByteBuffer b ) {
				got.add( new String( b.getBuffer(), b.getOffset(), b.getLength() ) );
			}
		} );
		try {
			// Polls for up to about 10 s, and then writes whether or not the connection became
			// writable.
			for ( int i = 0; i < 100 && !pdc.isWritable(); i++ ) Thread.sleep( 100 );
			pdc.write( "ola".getBytes(), 0, 3 );
			// poll returns null after 5 s, so a lost message fails the assertEquals.
			assertEquals( "ola", got.poll( 5, TimeUnit.SECONDS ) );
		} finally {
			pdc.disconnect();
		}
	}

	static void closed( SocketIO sio ) throws Exception {
		try {
			sio.readString();
			// An AssertionError is not an EOFException, so the catch below lets it through.
			throw new AssertionError( "a ligacao devia ter terminado" );
		} catch ( EOFException e ) {
		}
	}
}
