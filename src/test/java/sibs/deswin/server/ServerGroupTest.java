package sibs.deswin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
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

	public static int freePort() throws Exception {
		try ( ServerSocket s = new ServerSocket( 0 ) ) {
			return s.getLocalPort();
		}
	}

	/** frame: 2 bytes big-endian que contam o proprio comprimento, depois o conteudo */
	public static byte[] exchange( int port, byte[] req ) throws Exception {
		try ( Socket s = new Socket( "127.0.0.1", port ) ) {
			s.setSoTimeout( 5000 );
			DataOutputStream out = new DataOutputStream( s.getOutputStream() );
			out.writeShort( req.length + 2 );
			out.write( req );
			DataInputStream in = new DataInputStream( s.getInputStream() );
			byte[] rsp = new byte[in.readUnsignedShort() - 2];
			in.readFully( rsp );
			return rsp;
		}
	}

	@Test
	public void startsCarrekerServerThatAnswersAMlive1() throws Exception {
		int port = freePort();
		File cfg = tmp.newFile( "group.prp" );
		try ( FileWriter w = new FileWriter( cfg ) ) {
			w.write( "C=srvcls=CarrekerServer;port=" + port + ";conn=2\n" );
		}
		File logs = new File( tmp.getRoot(), "logs" );
		ServerGroup sg = new ServerGroup();
		Property pp = new Property( "SRVGROUP" );
		pp.setItem( "rsccfg", cfg.toString() );
		sg.setLogStream( new LogStream( logs, 2 ) );
		sg.config( pp );
		sg.start();
		try {
			String rsp = new String( exchange( port, "[MTYP]=\"AMlive1\"".getBytes() ) );
			assertTrue( rsp, rsp.startsWith( "[MTYP]=\"AMlive2\"" ) );
			assertEquals( 1, new File( logs, "C" ).list().length );
		} finally {
			sg.stop();
		}
	}
}
