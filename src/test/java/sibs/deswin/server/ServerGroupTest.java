package sibs.deswin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;

public class ServerGroupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final java.util.Set<Integer> ports = new java.util.HashSet<Integer>();

	/** uma porta livre e ainda nao dada: os servidores so a abrem na sua thread de ligacao */
	public static synchronized int freePort() throws Exception {
		while ( true ) {
			try ( ServerSocket s = new ServerSocket( 0 ) ) {
				if ( ports.add( s.getLocalPort() ) ) return s.getLocalPort();
			}
		}
	}

	/** os servidores abrem a porta na sua thread de ligacao: esperar que aceite */
	public static Socket connect( int port ) throws Exception {
		for ( int i = 0; ; i++ ) {
			try {
				Socket s = new Socket( "127.0.0.1", port );
				s.setSoTimeout( 20000 );
				return s;
			} catch ( java.net.ConnectException e ) {
				if ( i > 100 ) throw e;
				Thread.sleep( 100 );
			}
		}
	}

	/** frame: 2 bytes big-endian que contam o proprio comprimento, depois o conteudo */
	public static byte[] exchange( int port, byte[] req ) throws Exception {
		try ( Socket s = connect( port ) ) {
			DataOutputStream out = new DataOutputStream( s.getOutputStream() );
			out.writeShort( req.length + 2 );
			out.write( req );
			DataInputStream in = new DataInputStream( s.getInputStream() );
			byte[] rsp = new byte[in.readUnsignedShort() - 2];
			in.readFully( rsp );
			return rsp;
		}
	}

	public static File write( File dir, String name, String text ) throws Exception {
		File f = new File( dir, name );
		f.getParentFile().mkdirs();
		try ( FileWriter w = new FileWriter( f ) ) {
			w.write( text );
		}
		return f;
	}

	/** um ServerGroup como o main o arranca, com o ficheiro de grupo escrito em dir e o log em dir/logs */
	public static ServerGroup startGroup( File dir, String name, String lines ) throws Exception {
		ServerGroup sg = new ServerGroup();
		Property pp = new Property( "SRVGROUP" );
		pp.setItem( "rsccfg", write( dir, name, lines ).toString() );
		sg.setLogStream( new LogStream( new File( dir, "logs" ), 2 ) );
		sg.config( pp );
		sg.start();
		return sg;
	}

	@Test
	public void startsCarrekerServerThatAnswersAMlive1() throws Exception {
		int port = freePort();
		File logs = new File( tmp.getRoot(), "logs" );
		ServerGroup sg = startGroup( tmp.getRoot(), "group.prp", "C=srvcls=CarrekerServer;port=" + port + ";conn=2\n" );
		try {
			String rsp = new String( exchange( port, "[MTYP]=\"AMlive1\"".getBytes() ) );
			assertTrue( rsp, rsp.startsWith( "[MTYP]=\"AMlive2\"" ) );
			assertEquals( 1, new File( logs, "C" ).list().length );
		} finally {
			sg.stop();
		}
	}

	static void refused( int port ) throws Exception {
		Thread.sleep( 200 ); // um accept ja bloqueado ainda pode aceitar uns ms depois do close do ServerSocket
		try {
			new Socket( "127.0.0.1", port ).close();
			fail( "port " + port + " still accepts" );
		} catch ( ConnectException e ) {
		}
	}

	@Test
	public void stoppedServerStaysClosedAndStartsAgain() throws Exception {
		int port = freePort();
		byte[] ml = "[MTYP]=\"AMlive1\"".getBytes();
		ServerGroup sg = startGroup( tmp.getRoot(), "group.prp", "C=srvcls=CarrekerServer;port=" + port + ";conn=1\n" );
		exchange( port, ml );
		Thread.sleep( 500 ); // a thread que serviu espera 2 s antes de voltar a aceitar
		sg.stop();
		Thread.sleep( 2500 );
		refused( port );
		sg.start();
		assertTrue( new String( exchange( port, ml ) ).startsWith( "[MTYP]=\"AMlive2\"" ) );
		sg.stop();
	}

	@Test
	public void serverMonitorStopsEveryServerOfANestedGroup() throws Exception {
		int in = freePort(), port = freePort(), sas = freePort();
		File inner = write( tmp.getRoot(), "inner.prp", "I=srvcls=CarrekerServer;conn=1;port=" + in + ";logroot=" + tmp.getRoot() + "/logs\n" );
		// no Vector: S, I, N, C
		ServerGroup sg = startGroup( tmp.getRoot(), "outer.prp", "N=srvcls=ServerGroup;rsccfg=" + inner + "\nC=srvcls=CarrekerServer;conn=1;port=" + port
			+ "\nS=srvcls=.sas.SAServer;conn=1;port=" + sas + "\n" );
		try {
			connect( port ).close();
			String rsp = null;
			for ( String fnc : new String[] { "1", "0" } ) { // FNC=1 com tudo a correr: o grupo aninhado junta o I outra vez
				Socket s = connect( sas );
				DataOutputStream out = new DataOutputStream( s.getOutputStream() );
				out.writeShort( 25 );
				out.write( ( "APL=ServerMonitor\nFNC=" + fnc ).getBytes() );
				rsp = new String( s.getInputStream().readAllBytes() );
				s.close();
			}
			assertEquals( 4, rsp.split( "Stopped:" ).length - 1 );
			refused( port );
		} finally {
			sg.stop();
		}
	}
}
