/*
 * Checks that the AS400 bridge carries data queue entries to the emissor session EMI04 and brings
 * its answers back. The receptor REC04 and the emissor EMI04 get .prt definitions on one shared
 * link port, and as400.prp points PRTSES#1 at the RDQ and WRQ queues and at the emissor's SAServer
 * port. The test starts the receptor group, queues a request and runs PrtCliAS400.main on a daemon
 * thread. It then checks that the entry stays queued until the emissor group starts, and that each
 * answer reaches WRQ.
 */
package sibs.deswin.prt.clt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static sibs.deswin.server.ServerGroupTest.freePort;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;

import sibs.deswin.server.ServerGroup;
import sibs.deswin.prt.PrtSessionsTest;
import sibs.deswin.server.ServerGroupTest;

/**
 * PrtCliAS400 entre as filas de dados e a sessao emissora EMI04 (com a receptora REC04),
 * os grupos arrancados pelo ServerGroup como no exemplo PRT.
 */
public class PrtCliAS400Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds the group's .prp from the session definition plus an SAServer line on port sas, with
	 * rscdir set to the same root the session uses.
	 */
	ServerGroup group( String name, String ses, String type, int sas ) throws Exception {
		String root = tmp.getRoot() + "/" + name;
		return ServerGroupTest.startGroup( tmp.getRoot(), name + ".prp", PrtSessionsTest.session( ses, type, root )
			+ "SAS=srvcls=.sas.SAServer;conn=2;port=" + sas + ";rscdir=" + root + "\n" );
	}

	static void assertAnswer( DataQueue wrq, int id, String data ) throws Exception {
		// Waits up to 20 seconds for an entry without removing it, so a missing answer fails with
		// a message instead of blocking.
		DataQueueEntry dqe = wrq.peek( 20 );
		assertNotNull( "resposta " + id, dqe );
		// Removes the entry just peeked, so the next call sees the next answer. For id 1 and
		// "waiting", the answer must start 0,0,1,0 and carry "ANSWER:waiting" from byte 16.
		wrq.read();
		byte[] rsp = dqe.getData();
		assertArrayEquals( new byte[] { 0, 0, (byte) id, 0 }, Arrays.copyOf( rsp, 4 ) );
		assertEquals( "ANSWER:" + data, new String( rsp, 16, rsp.length - 16 ) );
	}

	@Test
	public void readQueueEntriesGoToTheEmissorAndItsAnswersToTheWriteQueue() throws Exception {
		// freePort never hands out the same port twice, so the link and the two SAServers cannot
		// clash.
		int link = freePort(), sasE = freePort(), sasR = freePort();
		String root = tmp.getRoot().toString();
		ServerGroupTest.write( tmp.getRoot(), "rec/REC04/REC04.prt", "REC04=sestype=R;maxilts=02;apldata=BINARY;sendhdr=0000020000010000;\n"
			+ "REC04.rdwr=HstName=;RTY=1;HstPort=" + link + "\n" );
		ServerGroupTest.write( tmp.getRoot(), "emi/EMI04/EMI04.prt", "EMI04=sestype=E;maxilts=02;apldata=BINARY;sendhdr=0000010000020000;\n"
			+ "EMI04.rdwr=HstName=127.0.0.1;RTY=1;HstPort=" + link + "\n" );
		// HOSTP is the emissor's SAServer port, which nothing listens on until the emissor group
		// starts below.
		File cfg = ServerGroupTest.write( tmp.getRoot(), "as400.prp", "AS400=System=127.0.0.1;\nPRTSES#1=LOGROOT=" + root + "/logs;READQ=" + root + "/RDQ;WRTEQ="
			+ root + "/WRQ;HOSTN=127.0.0.1;HOSTP=" + sasE + ";SESID=EMI04;\n" );
		DataQueue rdq = new DataQueue( new AS400(), root + "/RDQ" ), wrq = new DataQueue( new AS400(), root + "/WRQ" );

		ServerGroup rec = group( "rec", "REC04", "Receptor", sasR ), emi = null;
		try {
			PrtSessionsTest.application( sasR, "REC04" );
			rdq.write( PrtSessionsTest.request( 1, 0, "waiting" ) );
			// The bridge runs on a daemon thread that is never joined, so it cannot keep the JVM
			// alive after the test.
			Thread bridge = new Thread( () -> PrtCliAS400.main( new String[] { cfg.toString() } ) );
			bridge.setDaemon( true );
			bridge.start();
			Thread.sleep( 1000 );
			// After one second the first request must still be in RDQ, because the emissor's
			// SAServer is not up yet.
			assertNotNull( "sem o SAServer da sessao a entrada espera", rdq.peek( 0 ) );

			emi = group( "emi", "EMI04", "Emissor", sasE );
			assertAnswer( wrq, 1, "waiting" );
			// Once the answer arrives, the request has been taken from the read queue.
			assertEquals( null, rdq.peek( 0 ) );
			rdq.write( PrtSessionsTest.request( 2, 0, "second" ) );
			assertAnswer( wrq, 2, "second" );
		} finally {
			// emi stays null if the emissor group never started, so only the receptor is stopped
			// then.
			if ( null != emi ) emi.stop();
			rec.stop();
		}
	}
}
