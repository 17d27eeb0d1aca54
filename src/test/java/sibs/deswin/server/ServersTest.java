/*
 * Runs one server group of HEBC, MSS, PERS and an SAServer in front of a LoopbackHost, which
 * records each frame it receives and answers it. HEBC and MSS use two-connection pools, and PERS
 * uses a single host link. Each test sends length-prefixed frames to one server and checks both
 * the reply and the frame the host received. The host's queue is cleared before each test, and the
 * group and host live for the whole class. The monitor tests recycle, stop and restart every
 * server of the group, so they must leave each one running.
 */
package sibs.deswin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sibs.deswin.server.ServerGroupTest.exchange;
import static sibs.deswin.server.ServerGroupTest.freePort;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.resource.IResource;
import sibs.deswin.server.sas.ServerMonTst;

/** Os servidores que o ServerGroup arranca, em frente de um host de loopback. */
public class ServersTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static LoopbackHost host;
	static ServerGroup sg;
	static int hebc, mss, pers, sas;

	static File write( String name, String text ) throws Exception {
		return ServerGroupTest.write( tmp.getRoot(), name, text );
	}

	@BeforeClass
	public static void startGroup() throws Exception {
		host = new LoopbackHost();
		String link = "rsccls=sibs.deswin.server.HostComResource;HstName=127.0.0.1;HstPort=" + host.port();
		// HEBC gets a two-connection host config, while MSS and PERS share host.prp with one
		// connection.
		File hebcCfg = write( "hebc.prp", "HEBC=conn=2;" + link + "\n" );
		File hostCfg = write( "host.prp", "HOST=conn=1;" + link + "\n" );
		hebc = freePort(); mss = freePort(); pers = freePort(); sas = freePort();
		sg = ServerGroupTest.startGroup( tmp.getRoot(), "servers.prp",
			"HEBC=srvcls=SimpleComServer;conn=2;rsccls=sibs.deswin.server.HEBCResource;port=" + hebc + ";rsccfg=" + hebcCfg + "\n"
			+ "MSS=srvcls=PooledMSSServer;conn=2;rsccls=sibs.deswin.server.HostComResource;port=" + mss + ";rsccfg=" + hostCfg + "\n"
			+ "PERS=srvcls=PersComServer;conn=1;rsccls=sibs.deswin.server.HostComResource;port=" + pers + ";rsccfg=" + hostCfg + "\n"
			+ "SAS=srvcls=.sas.SAServer;conn=2;port=" + sas + "\n" );
	}

	@AfterClass
	public static void stopGroup() throws Exception {
		sg.stop();
		// Closing the host's ServerSocket ends its accept loop.
		host.server.close();
	}

	@Before
	public void clearHost() {
		// Clearing keeps host.next() limited to the frames of the current test.
		host.received.clear();
	}

	@Test
	public void hebcPoolConvertsToEbcdicAndBack() throws Exception {
		byte[] rsp = exchange( hebc, "F600ABCD".getBytes() );
		// The first four characters reach the host converted to EBCDIC and the rest unchanged. The
		// host overwrites those four bytes with EBCDIC "HOST", which comes back as ASCII
		// "HOSTABCD".
		assertArrayEquals( new byte[] { (byte) 0xC6, (byte) 0xF6, (byte) 0xF0, (byte) 0xF0, 'A', 'B', 'C', 'D' }, host.next() );
		assertEquals( "HOSTABCD", new String( rsp ) );

		exchange( hebc, "XYab".getBytes() );
		// "XYab" reaches the host with all four bytes converted, while "12ab" reaches it
		// unchanged.
		assertArrayEquals( new byte[] { (byte) 0xE7, (byte) 0xE8, (byte) 0x81, (byte) 0x82 }, host.next() );
		exchange( hebc, "12ab".getBytes() );
		assertArrayEquals( "12ab".getBytes(), host.next() );
	}

	@Test
	public void pooledMssEnvelopesAndUnwraps() throws Exception {
		assertEquals( "Rhello", new String( exchange( mss, "hello".getBytes() ) ) );
		byte[] env = host.next();
		// MSS wraps the data as DLE STX data DLE ETX followed by an LRC byte. The expected LRC is
		// the XOR of the five data bytes and 0x13. The host answers "R" plus the content, which
		// MSS unwraps to "Rhello".
		assertArrayEquals( new byte[] { 0x10, 0x02, 'h', 'e', 'l', 'l', 'o', 0x10, 0x03, 'h' ^ 'e' ^ 'l' ^ 'l' ^ 'o' ^ 0x13 }, env );
		try {
			// The host flips the LRC bit for content starting "BAD", and the server then closes
			// the connection. The read fails with EOFException instead of returning an answer.
			exchange( mss, "BAD".getBytes() );
			throw new AssertionError( "bad LRC answered" );
		} catch ( EOFException e ) {
			// ligacao fechada
		}
	}

	@Test
	public void persComKeepsOneHostLinkPerConnection() throws Exception {
		// Counts the host links opened before this test. Each client connection sends two messages
		// on one socket, and the answer matches from byte 4, since the host overwrites bytes 0 to
		// 3.
		int before = host.connections.get();
		for ( int n = 0; n < 2; n++ ) {
			try ( Socket s = ServerGroupTest.connect( pers ) ) {
				DataOutputStream out = new DataOutputStream( s.getOutputStream() );
				DataInputStream in = new DataInputStream( s.getInputStream() );
				for ( String m : new String[] { "msg-one", "msg-two" } ) {
					out.writeShort( m.length() + 2 );
					out.write( m.getBytes() );
					byte[] rsp = new byte[in.readUnsignedShort() - 2];
					in.readFully( rsp );
					assertEquals( m.substring( 4 ), new String( rsp, 4, rsp.length - 4 ) );
				}
			}
		}
		// pool de um recurso: a segunda ligacao so foi servida porque a primeira o libertou
		assertEquals( before + 2, host.connections.get() );
	}

	@Test
	public void serverMonitorRecyclesAndRestarts() throws Exception {
		// FNC=2 recycles all four servers of the group, and HEBC and MSS must still answer
		// afterwards. host.next() drains each forwarded frame.
		String rsp = new String( monitor( "2" ) );
		assertEquals( 4, rsp.split( "Recycled:" ).length - 1 );
		assertEquals( "HOSTABCD", new String( exchange( hebc, "F600ABCD".getBytes() ) ) );
		host.next();
		assertEquals( "Rhello", new String( exchange( mss, "hello".getBytes() ) ) );
		host.next();

		// FNC=0 stops the servers, and the loop restarts each registered server by hand. PERS then
		// answers with the host's first byte, 0xC8.
		assertTrue( new String( monitor( "0" ) ).contains( "Stopped:" ) );
		for ( Enumeration e = ServerGroup.getServers(); e.hasMoreElements(); ) {
			( (IResource) e.nextElement() ).start(); // o que FNC=1 faz
		}
		assertEquals( (byte) 0xC8, exchange( pers, "ping".getBytes() )[0] );
		assertEquals( 4, new String( monitor( "2" ) ).split( "Recycled:" ).length - 1 );
	}

	@Test
	public void serverMonitorRepliesAfterTheAcknowledgeItsClientReads() throws Exception {
		// The client reads four "Recycled:" strings through PersClientConnection, one for each
		// server of the group.
		PersClientConnection c = new PersClientConnection();
		c.setHostName( "127.0.0.1" );
		c.setHostPort( sas );
		c.setApplName( "ServerMonitor" );
		c.setParameter( "FNC", "2" );
		SocketIO sio = c.connect( (SocketIO) null );
		for ( int i = 0; i < 4; i++ )
			assertTrue( sio.readString().startsWith( "Recycled:" ) );
		sio.close();
	}

	@Test
	public void serverMonTstPrintsTheFrameOnly() throws Exception {
		ByteBuffer bb = new ByteBuffer();
		// The buffer holds two strings, and only the last one may be printed.
		bb.setString( "Recycled:sibs.deswin.server.sas.SAServer@4711047483f" );
		bb.setString( "Stopped:C" );
		PrintStream out = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut( new PrintStream( got ) );
		// System.out is swapped for the capture and restored in finally, so a failure cannot leave
		// it redirected.
		try {
			new ServerMonTst().dspMessage( null, bb );
		} finally {
			System.setOut( out );
		}
		assertEquals( "Stopped:C" + System.lineSeparator(), got.toString() );
	}

	@Test
	public void simpleComServerWithMssResourceClosesOnABadLrc() throws Exception {
		// A separate group runs MSSResource under SimpleComServer, reusing host.prp from
		// startGroup, and must close on a bad LRC like the pooled server.
		int port = freePort();
		ServerGroup g = ServerGroupTest.startGroup( tmp.getRoot(), "mssr.prp", "MSSR=srvcls=SimpleComServer;conn=1;"
			+ "rsccls=sibs.deswin.server.MSSResource;port=" + port + ";rsccfg=" + tmp.getRoot() + "/host.prp\n" );
		try {
			assertEquals( "Rhello", new String( exchange( port, "hello".getBytes() ) ) );
			try {
				exchange( port, "BAD".getBytes() );
				throw new AssertionError( "bad LRC answered" );
			} catch ( EOFException e ) {
				// ligacao fechada
			}
		} finally {
			g.stop();
		}
	}

	private static byte[] monitor( String fnc ) throws Exception {
		try ( Socket s = ServerGroupTest.connect( sas ) ) {
			byte[] req = ( "APL=ServerMonitor\nFNC=" + fnc ).getBytes();
			DataOutputStream out = new DataOutputStream( s.getOutputStream() );
			out.writeShort( req.length + 2 );
			out.write( req );
			// The monitor's replies are read until the server closes the socket.
			return new DataInputStream( s.getInputStream() ).readAllBytes();
		}
	}
}
