package sibs.deswin.prt.clt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static sibs.deswin.server.ServerGroupTest.freePort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;

import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;
import sibs.deswin.server.ServerGroup;
import sibs.deswin.server.ServerGroupTest;

/**
 * PrtCliAS400 entre as filas de dados e a sessao emissora EMI04 (com a receptora REC04),
 * os grupos arrancados pelo ServerGroup como no exemplo PRT.
 */
public class PrtCliAS400Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File write( String name, String text ) throws Exception {
		File f = new File( tmp.getRoot(), name );
		f.getParentFile().mkdirs();
		try ( FileWriter w = new FileWriter( f ) ) {
			w.write( text );
		}
		return f;
	}

	ServerGroup group( String name, String ses, String type, int sas ) throws Exception {
		String root = tmp.getRoot() + "/" + name;
		ServerGroup sg = new ServerGroup();
		Property pp = new Property( "SRVGROUP" );
		pp.setItem( "rsccfg", write( name + ".prp", ses + "=srvcls=sibs.deswin.prt.Prt" + type + ";rscdir=" + root + ";rsccfg="
			+ ses + "/" + ses + ".prt;logroot=" + tmp.getRoot() + "/logs\n"
			+ "SAS=srvcls=.sas.SAServer;conn=2;port=" + sas + ";rscdir=" + root + "\n" ).toString() );
		sg.setLogStream( new LogStream( new File( tmp.getRoot(), "logs" ), 2 ) );
		sg.config( pp );
		sg.start();
		return sg;
	}

	/** a aplicacao no PrtSrvGateway da receptora responde ANSWER:<pedido> */
	static void application( int sas ) throws Exception {
		Socket s = ServerGroupTest.connect( sas );
		DataInputStream in = new DataInputStream( s.getInputStream() );
		DataOutputStream out = new DataOutputStream( s.getOutputStream() );
		byte[] apl = "APL=sibs.deswin.prt.PrtSrvGateway\nPRTSES=REC04\n".getBytes();
		out.writeShort( apl.length + 2 );
		out.write( apl );
		Thread t = new Thread( () -> {
			try {
				while ( true ) {
					byte[] req = new byte[in.readUnsignedShort() - 2];
					in.readFully( req );
					if ( req.length < 12 ) continue; // o nome da sessao
					byte[] rsp = Arrays.copyOf( req, req.length + 7 );
					System.arraycopy( ( "ANSWER:" + new String( req, 12, req.length - 12 ) ).getBytes(), 0, rsp, 12, req.length - 5 );
					out.writeShort( rsp.length + 2 );
					out.write( rsp );
				}
			} catch ( Exception e ) {
			}
		} );
		t.setDaemon( true );
		t.start();
	}

	static byte[] request( int id, String data ) {
		byte[] b = Arrays.copyOf( new byte[] { 1, 0, (byte) id, 0, 0, 30 }, 6 + data.length() );
		System.arraycopy( data.getBytes(), 0, b, 6, data.length() );
		return b;
	}

	static void assertAnswer( DataQueue wrq, int id, String data ) throws Exception {
		DataQueueEntry dqe = wrq.peek( 20 );
		assertNotNull( "resposta " + id, dqe );
		wrq.read();
		byte[] rsp = dqe.getData();
		assertArrayEquals( new byte[] { 0, 0, (byte) id, 0 }, Arrays.copyOf( rsp, 4 ) );
		assertEquals( "ANSWER:" + data, new String( rsp, 16, rsp.length - 16 ) );
	}

	@Test
	public void readQueueEntriesGoToTheEmissorAndItsAnswersToTheWriteQueue() throws Exception {
		int link = freePort(), sasE = freePort(), sasR = freePort();
		String root = tmp.getRoot().toString();
		write( "rec/REC04/REC04.prt", "REC04=sestype=R;maxilts=02;apldata=BINARY;sendhdr=0000020000010000;\n"
			+ "REC04.rdwr=HstName=;RTY=1;HstPort=" + link + "\n" );
		write( "emi/EMI04/EMI04.prt", "EMI04=sestype=E;maxilts=02;apldata=BINARY;sendhdr=0000010000020000;\n"
			+ "EMI04.rdwr=HstName=127.0.0.1;RTY=1;HstPort=" + link + "\n" );
		File cfg = write( "as400.prp", "AS400=System=127.0.0.1;\nPRTSES#1=LOGROOT=" + root + "/logs;READQ=" + root + "/RDQ;WRTEQ="
			+ root + "/WRQ;HOSTN=127.0.0.1;HOSTP=" + sasE + ";SESID=EMI04;\n" );
		DataQueue rdq = new DataQueue( new AS400(), root + "/RDQ" ), wrq = new DataQueue( new AS400(), root + "/WRQ" );

		ServerGroup rec = group( "rec", "REC04", "Receptor", sasR ), emi = null;
		try {
			application( sasR );
			rdq.write( request( 1, "waiting" ) );
			Thread bridge = new Thread( () -> PrtCliAS400.main( new String[] { cfg.toString() } ) );
			bridge.setDaemon( true );
			bridge.start();
			Thread.sleep( 1000 );
			assertNotNull( "sem o SAServer da sessao a entrada espera", rdq.peek( 0 ) );

			emi = group( "emi", "EMI04", "Emissor", sasE );
			assertAnswer( wrq, 1, "waiting" );
			assertEquals( null, rdq.peek( 0 ) );
			rdq.write( request( 2, "second" ) );
			assertAnswer( wrq, 2, "second" );
		} finally {
			if ( null != emi ) emi.stop();
			rec.stop();
		}
	}
}
