/*
 * Starts PRT sessions the way ServerGroup does, from group and .prt files written to a class-wide
 * temp folder. Emissor EMI01 links to receptor REC01, receptors REC02 and REC03 are fed directly
 * on their link ports, SAServer gateways run on sasE and sasR, and an in-process HTTP server
 * serves the HTTP clients. Small threads attached to the receptor gateway play the application.
 * Requests enter EMI01 through PrtClientReqGateway on sasE or go straight onto a receptor link,
 * and the monitor gateways inspect and command sessions. Tests share these sessions, so each test
 * that disconnects EMI01 waits until it is ready again.
 */
package sibs.deswin.prt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sibs.deswin.server.ServerGroupTest.freePort;

import sibs.deswin.server.ServerGroupTest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.prt.clt.PrtCliEmissorWithFiles;
import sibs.deswin.server.ServerGroup;

/**
 * Sessoes PRT emissora (EMI01) e receptora (REC01) como o ServerGroup as arranca,
 * com os SAServer dos gateways; REC02 e REC03 sao receptoras cujo emissor e o teste.
 */
public class PrtSessionsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The first 8 bytes of every request remoteRequest builds for a receptor link.
	 */
	static final byte[] EMI_HDR = { 0, 0, 1, 0, 0, 2, 0, 0 };

	/**
	 * sasE and sasR are the SAServer ports of the emissor and receptor groups; link2 and link3 are
	 * the ports REC02 and REC03 listen on.
	 */
	static int sasE, sasR, link2, link3;
	static ServerGroup grpR, grpR2, grpE;
	static HttpServer http;
	/**
	 * Counts requests the fake applications received, so a test can tell an answer served from a
	 * keep from one that came from the application.
	 */
	static final AtomicInteger appRequests = new AtomicInteger();
	/**
	 * Written by the HTTP server thread and read by the test thread, hence volatile.
	 */
	static volatile String reqRspPosted;

	/** ligacao com mensagens de 2 bytes de comprimento */
	static class Conn {
		final Socket s;
		final DataInputStream in;
		final DataOutputStream out;

		Conn( int port ) throws Exception {
			s = ServerGroupTest.connect( port );
			in = new DataInputStream( s.getInputStream() );
			out = new DataOutputStream( s.getOutputStream() );
		}

		Conn( int port, String apl, String ses ) throws Exception {
			this( port );
			// The first message names the gateway application and the session as text lines, and
			// its reply is dropped.
			send( ( "APL=" + apl + "\nPRTSES=" + ses + "\n" ).getBytes() );
			recv(); // acknowledge
		}

		void send( byte[] b ) throws Exception {
			// The 2-byte length counts itself, so a 5-byte payload goes out as 7, and recv
			// subtracts the 2 again.
			out.writeShort( b.length + 2 );
			out.write( b );
		}

		byte[] recv() throws Exception {
			byte[] b = new byte[in.readUnsignedShort() - 2];
			in.readFully( b );
			return b;
		}

		/** do lado do emissor: a resposta de dados, depois dos comandos da sessao (ECHO) */
		byte[] recvData() throws Exception {
			byte[] b;
			while ( 0 != ( b = recv() )[8] );
			return b;
		}
	}

	static File write( String name, String text ) throws Exception {
		return ServerGroupTest.write( tmp.getRoot(), name, text );
	}

	static ServerGroup group( String name, String lines ) throws Exception {
		return ServerGroupTest.startGroup( tmp.getRoot(), name, lines );
	}

	/** a linha de grupo de uma sessao cujo <SES>.prt esta em root/<SES> */
	public static String session( String ses, String type, String root ) {
		// The srvcls is Prt followed by the type, as in PrtReceptor; rsccfg is <SES>/<SES>.prt
		// relative to rscdir, and logs go under root/logs.
		return ses + "=srvcls=sibs.deswin.prt.Prt" + type + ";rscdir=" + root + ";rsccfg=" + ses + "/" + ses
			+ ".prt;logroot=" + root + "/logs\n";
	}

	static ServerGroup startREC02() throws Exception {
		return group( "rec2.prp", session( "REC02", "Receptor", tmp.getRoot() + "/rec" ) );
	}

	/** a aplicacao ligada ao PrtSrvGateway de uma sessao receptora responde ANSWER:<pedido> */
	public static void application( int sas, String ses ) throws Exception {
		// Answers on a daemon thread, so it never keeps the JVM running, and the loop ends quietly
		// once the connection fails.
		final Conn app = new Conn( sas, "sibs.deswin.prt.PrtSrvGateway", ses );
		Thread t = new Thread( () -> {
			try {
				while ( true ) {
					byte[] req = app.recv();
					appRequests.incrementAndGet();
					if ( 's' == req[12] ) Thread.sleep( 1000 ); // "slow": o requisitante ja saiu
					if ( 'm' == req[12] ) continue;             // "mute": sem resposta
					// The answer keeps the 12 header bytes and replaces the data with ANSWER: plus
					// the data, 7 bytes longer: hello comes in as 17 bytes and goes out as 24,
					// copying req.length - 5 = 12 bytes at offset 12.
					byte[] rsp = Arrays.copyOf( req, req.length + 7 );
					System.arraycopy( ( "ANSWER:" + new String( req, 12, req.length - 12 ) ).getBytes(), 0, rsp, 12, req.length - 5 );
					app.send( rsp );
				}
			} catch ( Exception e ) {
			}
		} );
		t.setDaemon( true );
		t.start();
	}

	static void waitReady() throws Exception {
		for ( int i = 0; i < 100 && ! PrtSessionContainer.getSessao( "EMI01" ).isReadyToSendMessages(); i++ )
			Thread.sleep( 200 );
		assertTrue( "EMI01 OPENED/ACTIVE", PrtSessionContainer.getSessao( "EMI01" ).isReadyToSendMessages() );
	}

	@BeforeClass
	public static void startSessions() throws Exception {
		int link = freePort(), httpPort;
		link2 = freePort(); link3 = freePort(); sasE = freePort(); sasR = freePort();
		http = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		http.createContext( "/", x -> {
			// REC03's HTTP client posts here, and the test checks that the HTTP: prefix comes back
			// over the link.
			byte[] rsp = ( "HTTP:" + new String( x.getRequestBody().readAllBytes() ) ).getBytes();
			x.sendResponseHeaders( 200, rsp.length );
			x.getResponseBody().write( rsp );
			x.close();
		} );
		http.createContext( "/reqrsp", x -> {
			// pedido e resposta em duas mensagens; responde com o reset da ILT
			byte[] b = x.getRequestBody().readAllBytes();
			// The first two bytes give, big-endian, the length n1 of the first message; the 18
			// bytes after it are echoed back with their first three bytes set to 0, 18, 0.
			int n1 = ( b[0] & 0xFF ) * 256 + ( b[1] & 0xFF );
			// ISO-8859-1 keeps one char per byte, so the test can search the body for text.
			reqRspPosted = new String( b, 0, b.length, "ISO-8859-1" );
			byte[] rst = Arrays.copyOfRange( b, n1, n1 + 18 );
			rst[0] = 0; rst[1] = 18; rst[2] = 0;
			x.sendResponseHeaders( 200, rst.length );
			x.getResponseBody().write( rst );
			x.close();
		} );
		http.start();
		httpPort = http.getAddress().getPort();

		// Shared by REC01–REC03; with an empty HstName each receptor waits on its own HstPort,
		// which EMI01 connects to for REC01 and the tests connect to for REC02 and REC03.
		String rec = "sestype=R;maxilts=02;apldata=BINARY;sendhdr=0000020000010000;\n";
		write( "rec/REC01/REC01.prt", "REC01=" + rec + "REC01.rdwr=HstName=;RTY=1;HstPort=" + link + "\n" );
		write( "rec/REC02/REC02.prt", "REC02=" + rec + "REC02.rdwr=HstName=;RTY=1;HstPort=" + link2 + "\n" );
		write( "rec/REC03/REC03.prt", "REC03=" + rec + "REC03.rdwr=HstName=;RTY=1;HstPort=" + link3 + "\n"
			+ "REC03.client=clt=sibs.deswin.prt.clt.PrtHttpClient;url=http://127.0.0.1:" + httpPort + "/\n" );
		write( "emi/EMI01/EMI01.prt", "EMI01=sestype=E;maxilts=02;apldata=BINARY;sendhdr=0000010000020000;\n"
			+ "EMI01.rdwr=HstName=127.0.0.1;RTY=1;HstPort=" + link + "\n"
			+ "EMI01.client=clt=sibs.deswin.prt.clt.PrtReqRspClient;url=http://127.0.0.1:" + httpPort + "/reqrsp\n" );

		String root = tmp.getRoot() + "/rec";
		// REC01, REC03 and SASR share one group, REC02 gets its own so it can be restarted alone,
		// and EMI01 goes with SASE in a third.
		grpR = group( "rec.prp", session( "REC01", "Receptor", root ) + session( "REC03", "Receptor", root )
			+ "SASR=srvcls=.sas.SAServer;conn=6;port=" + sasR + ";rscdir=" + root + "\n" );
		grpR2 = startREC02();
		grpE = group( "emi.prp", session( "EMI01", "Emissor", tmp.getRoot() + "/emi" )
			+ "SASE=srvcls=.sas.SAServer;conn=6;port=" + sasE + ";rscdir=" + tmp.getRoot() + "/emi\n" );
		// Only REC01 and REC02 get an application; REC03 answers through its HTTP client.
		application( sasR, "REC01" );
		application( sasR, "REC02" );
		waitReady();
	}

	@AfterClass
	public static void stopSessions() throws Exception {
		grpE.stop();
		grpR2.stop();
		grpR.stop();
		http.stop( 0 );
	}

	public static byte[] request( int id, int flags, String data ) {
		// Six header bytes, then the data: byte 2 is the request id, byte 3 the flags and byte 5
		// the timeout, 30 by default. The data must be single-byte text, because its char count
		// sizes the copy.
		byte[] b = Arrays.copyOf( new byte[] { 1, 0, (byte) id, (byte) flags, 0, 30 }, 6 + data.length() );
		System.arraycopy( data.getBytes(), 0, b, 6, data.length() );
		return b;
	}

	static int seq( byte[] rsp ) {
		// The ILT sequence as an unsigned big-endian pair, so bytes 1 and 2 give 258.
		return ( rsp[14] & 0xFF ) * 256 + ( rsp[15] & 0xFF );
	}

	@Test
	public void requesterGetsTheApplicationsAnswersInIltSequence() throws Exception {
		Conn r = new Conn( sasE, "sibs.deswin.prt.PrtClientReqGateway", "EMI01" );
		// Both requests share one connection, and their answers must come back on the same ILT
		// with consecutive sequence numbers.
		r.send( request( 1, 0, "hello" ) );
		byte[] rsp1 = r.recv();
		r.send( request( 2, 0, "again" ) );
		byte[] rsp2 = r.recv();
		assertArrayEquals( new byte[] { 0, 0, 1, 0 }, Arrays.copyOf( rsp1, 4 ) );
		assertEquals( "ANSWER:hello", new String( rsp1, 16, rsp1.length - 16 ) );
		assertEquals( 0, rsp2[12] );   // MSGD.RSP
		assertEquals( rsp1[13], rsp2[13] );
		assertEquals( seq( rsp1 ) + 1, seq( rsp2 ) );
		assertEquals( "ANSWER:again", new String( rsp2, 16, rsp2.length - 16 ) );
	}

	@Test
	public void recoverableRequestIsAcknowledgedAnsweredAndReset() throws Exception {
		Conn r = new Conn( sasE, "sibs.deswin.prt.PrtClientReqGateway", "EMI01" );
		// Recoverable and acknowledged: a 16-byte acknowledgement with 5 in byte 3 comes first,
		// then the answer, and the ILT stays taken until the client resets it.
		r.send( request( 7, _EMI_FLAGS, "keep me" ) );
		byte[] ack = r.recv();
		assertEquals( 16, ack.length );
		assertEquals( 5, ack[3] );
		byte[] rsp = r.recv();
		assertEquals( 0, rsp[3] );
		assertEquals( "ANSWER:keep me", new String( rsp, 16, rsp.length - 16 ) );
		PrtSessao emi = PrtSessionContainer.getSessao( "EMI01" );
		assertEquals( 1, emi.getNumFreeILTS() );
		// Sending back the answer's first 16 bytes resets the ILT; the loop waits up to 5 s for it
		// to be freed.
		r.send( Arrays.copyOf( rsp, 16 ) ); // reset
		for ( int i = 0; i < 50 && emi.getNumFreeILTS() < 2; i++ )
			Thread.sleep( 100 );
		assertEquals( 2, emi.getNumFreeILTS() );
	}

	@Test
	public void recoverableAnswerWithoutItsRequesterGoesToTheReqRspClient() throws Exception {
		Conn r = new Conn( sasE, "sibs.deswin.prt.PrtClientReqGateway", "EMI01" );
		// The application delays slow by a second and the requester leaves at 300 ms, so the
		// recoverable answer is posted through the req/rsp client, and the reply from /reqrsp
		// frees the ILT.
		r.send( request( 8, IPrtConstantes._EMI_PED_RECUPER, "slow" ) );
		Thread.sleep( 300 );
		r.s.close();
		PrtSessao emi = PrtSessionContainer.getSessao( "EMI01" );
		for ( int i = 0; i < 50 && ( null == reqRspPosted || emi.getNumFreeILTS() < 2 ); i++ )
			Thread.sleep( 100 );
		assertTrue( reqRspPosted, reqRspPosted.contains( "slow" ) && reqRspPosted.contains( "ANSWER:slow" ) );
		assertEquals( 2, emi.getNumFreeILTS() );
	}

	@Test
	public void unansweredRequestsWaitTheirTimeoutAndFillTheIlts() throws Exception {
		PrtSessao emi = PrtSessionContainer.getSessao( "EMI01" );
		Conn r = new Conn( sasE, "sibs.deswin.prt.PrtClientReqGateway", "EMI01" );
		byte[] req = request( 21, 0, "mute" );
		req[5] = (byte) 0x80; // 128 s
		r.send( req );
		req[2] = 22;
		r.send( req );
		Thread.sleep( 6000 ); // as sessoes sao verificadas de 5 em 5 s: sem sinal, 128 s nao passaram
		assertEquals( 0, emi.getNumFreeILTS() );
		r.send( request( 23, 0, "no room" ) );
		assertArrayEquals( new byte[] { 0, 0, 23, 2 }, r.recv() ); // NACK: nenhuma ILT livre
		for ( int ilt = 1; ilt <= 2; ilt++ ) {
			Conn m = new Conn( sasE );
			// ILTRES through the monitor command frees each ILT by number; the first reply
			// acknowledges the APL line.
			m.send( ( "APL=sibs.deswin.prt.mon.PrtMonitorCmd\nTRN=ILTRES\nSESIDT=EMI01\nILTNUM=" + ilt + "\n" ).getBytes() );
			m.recv();
			assertTrue( new String( m.recv() ).startsWith( "0ILTRES" ) );
		}
		assertEquals( 2, emi.getNumFreeILTS() );

		// With a 1 s timeout the request takes one ILT and must free it again within 12 s.
		req[5] = 1; // 1 s
		r.send( req );
		for ( int i = 0; i < 50 && emi.getNumFreeILTS() == 2; i++ )
			Thread.sleep( 100 );
		assertEquals( 1, emi.getNumFreeILTS() );
		for ( int i = 0; i < 120 && emi.getNumFreeILTS() < 2; i++ )
			Thread.sleep( 100 );
		assertEquals( 2, emi.getNumFreeILTS() );
	}

	static final int _EMI_FLAGS = IPrtConstantes._EMI_PED_RECUPER | IPrtConstantes._EMI_PED_ACKNOLG;

	@Test
	public void monitorGatewayReportsAndCommandsTheSession() throws Exception {
		// Without arguments the monitor gateway reports EMI01 with its header, state, traffic,
		// link and ILT count.
		String list = monitor();
		assertTrue( list, list.contains( "PRTSES=EMI01&HDR=0000010000020000&STA=OPENED&TRF=ACTIVE&TRP=CONN&ILTS=2&ILT=1&MSQ=" ) );
		assertTrue( monitor( "EMI01", "ECH" ).contains( "CMD=ECHO-TST" ) );
		assertTrue( monitor( "EMI01", "DIS" ).contains( "&TRP=DISC&" ) );

		Conn r = new Conn( sasE, "sibs.deswin.prt.PrtClientReqGateway", "EMI01" );
		r.send( request( 9, 0, "while down" ) );
		assertArrayEquals( new byte[] { 0, 0, 9, 4 }, r.recv() ); // NACK: sem ligacao

		// Reconnects and waits, so the later tests find EMI01 ready.
		monitor( "EMI01", "CON" );
		waitReady();
	}

	@Test
	public void disOnTheReceptorDropsTheLinkAndConLetsTheEmissorBackIn() throws Exception {
		// Dropping the link on REC01 shows as DISC on EMI01 too, and CON on REC01 alone is enough
		// for EMI01 to come back.
		assertTrue( monitor( "REC01", "DIS" ).contains( "&TRP=DISC&" ) );
		assertTrue( monitor( "EMI01" ).contains( "&TRP=DISC&" ) );
		monitor( "REC01", "CON" );
		waitReady();
	}

	/**
	 * Sends one request to PrtMonGateway on sasE with optional session and command parameters and
	 * returns the reply text; the null cast picks the connect overload that takes a SocketIO.
	 */
	private static String monitor( String... args ) throws Exception {
		PersClientConnection clt = new PersClientConnection();
		clt.setHostName( "127.0.0.1" );
		clt.setHostPort( sasE );
		clt.setApplName( "sibs.deswin.prt.PrtMonGateway" );
		if ( args.length > 0 ) clt.setParameter( "PRTSES", args[0] );
		if ( args.length > 1 ) clt.setParameter( "SESCMD", args[1] );
		return clt.connect( (sibs.deswin.lib.com.SocketIO) null ).readString();
	}

	@Test
	public void monitorCmdListsSessionsAndRefusesUnknownOnes() throws Exception {
		// Each Conn carries one monitor command; the first reply is dropped, and the second is the
		// result, starting with 0 here and with 2 for the unknown session.
		Conn m = new Conn( sasE );
		m.send( "APL=sibs.deswin.prt.mon.PrtMonitorCmd\nTRN=LIST\n".getBytes() );
		m.recv();
		String list = new String( m.recv() );
		assertTrue( list, list.startsWith( "0LIST" ) && list.contains( "EMI01" ) && list.contains( "OPENED" ) );

		m = new Conn( sasE );
		m.send( "APL=sibs.deswin.prt.mon.PrtMonitorCmd\nTRN=ILTMSG\nSESIDT=EMI01\nILTNUM=1\n".getBytes() );
		m.recv();
		assertTrue( new String( m.recv() ).startsWith( "0ILTMSG    EMI01" ) );

		m = new Conn( sasE );
		m.send( "APL=sibs.deswin.prt.mon.PrtMonitorCmd\nTRN=SESINFO\nSESIDT=NOSUCH\n".getBytes() );
		m.recv();
		assertEquals( '2', m.recv()[0] );
	}

	static byte[] remoteRequest( int seq, String data ) {
		// Twelve header bytes: EMI_HDR, then bytes 8, 9 and 11 set to 1, 1 and seq, then the data;
		// recvData skips replies whose byte 8 is not 0.
		byte[] b = Arrays.copyOf( EMI_HDR, 12 + data.length() );
		b[8] = 1; b[9] = 1; b[11] = (byte) seq;
		System.arraycopy( data.getBytes(), 0, b, 12, data.length() );
		return b;
	}

	@Test
	public void receptorAnswersARepeatedRequestFromItsKeepAfterARestart() throws Exception {
		Conn emi = new Conn( link2 );
		emi.send( remoteRequest( 1, "once" ) );
		byte[] rsp = emi.recvData();
		assertEquals( "ANSWER:once", new String( rsp, 12, rsp.length - 12 ) );
		// Taken before the restart, so an unchanged count shows the repeat never reached the
		// application.
		int answered = appRequests.get();

		grpR2.stop();
		emi.s.close();
		grpR2 = startREC02();
		// REC02, rebuilt from scratch, still reports sequence 1 on ILT 1.
		assertEquals( 1, PrtSessionContainer.getSessao( "REC02" ).getIlt( 1 ).getNumSeq() );
		emi = new Conn( link2 );
		emi.send( remoteRequest( 1, "once" ) );
		// The repeated sequence gets a byte-for-byte identical answer.
		assertArrayEquals( rsp, emi.recvData() );
		assertEquals( answered, appRequests.get() );
	}

	/** uma receptora nova (em tmp/rec), sem emissor: a porta da sua ligacao */
	static int receptor( String ses ) throws Exception {
		// Writes the .prt of a receptor on a fresh port without adding it to any group file.
		int port = freePort();
		write( "rec/" + ses + "/" + ses + ".prt", ses + "=sestype=R;maxilts=02;apldata=BINARY;sendhdr=0000020000010000;\n"
			+ ses + ".rdwr=HstName=;RTY=1;HstPort=" + port + "\n" );
		return port;
	}

	@Test
	public void recycledReceptorKeepsItsApplicationAndListensAgain() throws Exception {
		int link4 = receptor( "REC04" );
		application( sasR, "REC04" );
		PrtSessao rec = PrtSessionContainer.getSessao( "REC04" );
		Conn old = new Conn( link4 );
		old.send( remoteRequest( 1, "before" ) ); // a ligacao aceite responde
		old.recvData();
		// recycle must close the connection it had accepted and listen on the same port again,
		// still answering through its application.
		rec.recycle();
		Conn emi = new Conn( link4 );
		try {
			assertEquals( -1, old.in.read() ); // fechada pelo stop
			emi.s.setSoTimeout( 5000 );
			emi.send( remoteRequest( 2, "restarted" ) );
			byte[] rsp = emi.recvData();
			assertEquals( "ANSWER:restarted", new String( rsp, 12, rsp.length - 12 ) );
		} finally {
			rec.stop();
			emi.s.close();
		}
	}

	@Test
	public void unansweredEchoWaitsBeforeTheNext() throws Exception {
		int link5 = receptor( "REC05" );
		// getInstance builds REC05 from its .prt file with no application attached.
		final PrtSessao rec = PrtSessionContainer.getInstance( tmp.getRoot() + "/rec", "REC05" );
		Conn emi = new Conn( link5 );
		try {
			assertEquals( 0x51, emi.recv()[8] ); // o ECHO da ligacao, sem resposta
			// echoTeste runs on its own thread so the test can keep reading; the read timeout
			// below is the passing case.
			new Thread( () -> { try { rec.echoTeste(); } catch ( Exception e ) { } } ).start();
			emi.s.setSoTimeout( 2000 );
			try {
				emi.recv();
				fail( "o segundo ECHO sem espera" );
			} catch ( java.net.SocketTimeoutException e ) {
			}
		} finally {
			rec.stop();
			emi.s.close();
		}
	}

	@Test
	public void receptorHttpClientAnswersFromTheUrl() throws Exception {
		Conn emi = new Conn( link3 );
		// REC03 has no application: its data is posted to / and the HTTP: reply comes back over
		// the link.
		emi.send( remoteRequest( 1, "posted" ) );
		byte[] rsp = emi.recvData();
		assertEquals( "HTTP:posted", new String( rsp, 12, rsp.length - 12 ) );
	}

	@Test
	public void cliEmissorWithFilesWritesTheResponses() throws Exception {
		PersClientConnection clt = new PersClientConnection();
		clt.setApplName( "sibs.deswin.prt.PrtClientReqGateway" );
		clt.setHostName( "127.0.0.1" );
		clt.setHostPort( sasE );
		clt.setParameter( "PRTSES", "EMI01" );
		PrtCliEmissorWithFiles prtemi = new PrtCliEmissorWithFiles();
		prtemi.setLogStream( new LogStream() );
		// Files already in the working directory are noted, so cleanup deletes only new RSP_
		// files.
		java.util.List<String> old = Arrays.asList( new File( "." ).list() );
		// The client sends its own request and writes each answer to an RSP_ file in the working
		// directory; the loop polls up to 20 s for the one with id 1.
		clt.connect( prtemi, 1000L );
		try {
			File[] rsp = {};
			for ( int i = 0; i < 100 && 0 == rsp.length; i++ ) {
				Thread.sleep( 200 );
				rsp = new File( "." ).listFiles( ( d, n ) -> n.startsWith( "RSP_1_" ) );
			}
			assertEquals( 1, rsp.length );
			String txt = new String( Files.readAllBytes( rsp[0].toPath() ) );
			assertEquals( "ANSWER:SIBSThequickbrownfoxjumpsoverthelazydog12345678901", txt );
		} finally {
			clt.disconnect();
			for ( File f : new File( "." ).listFiles( ( d, n ) -> n.startsWith( "RSP_" ) && !old.contains( n ) ) )
				f.delete();
		}
	}

	@Test
	public void cliEmissorWithFilesNamesTheFileWithUnsignedNumbers() throws Exception {
		PrtCliEmissorWithFiles prtemi = new PrtCliEmissorWithFiles();
		prtemi.setLogStream( new LogStream( tmp.getRoot(), LogStream.FILE ) ); // sem ligacao, o reset so falha no log
		// Byte 2 is 200 and byte 15 is 128, both negative as signed bytes; the expected name
		// RSP_200_1_128 shows that id, ILT and sequence are read unsigned, and a successful delete
		// also shows the file was written.
		byte[] rsp = Arrays.copyOf( new byte[] { 0, 0, (byte) 200, 0 }, 20 );
		rsp[13] = 1; rsp[15] = (byte) 128; // ILT 1, sequencia 128
		ByteBuffer bb = new ByteBuffer();
		bb.setBytes( rsp, 0, rsp.length );
		prtemi.dspMessage( null, bb );
		assertTrue( new File( "RSP_200_1_128.txt" ).delete() );
	}
}
