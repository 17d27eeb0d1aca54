/*
 * Runs the web application from src/main/webapp in an embedded Jetty bound to loopback. An
 * override descriptor changes only paths and ports. The listener's group, read from web.prp, holds
 * the emissor EMIW and an SAServer. The test's own group holds the receptor RECW, whose
 * PrtHttpClient posts to /echo in the same Jetty. The tests post raw request frames to /prt/EMIW
 * and /emissor, query the /prtmon monitor, and drive PrtHttpRequest directly through proxy servlet
 * objects. All tests share one server and the EMIW session, so any test that disconnects it must
 * leave it ready again.
 */
package sibs.deswin.prt.svt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sibs.deswin.server.ServerGroupTest.freePort;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.prt.IPrtCliente;
import sibs.deswin.prt.IPrtConstantes;
import sibs.deswin.prt.PrtEmissor;
import sibs.deswin.prt.PrtIltEmissor;
import sibs.deswin.prt.PrtSessao;
import sibs.deswin.prt.PrtSessionContainer;
import sibs.deswin.prt.PrtSessionsTest;
import sibs.deswin.server.ServerGroup;
import sibs.deswin.server.ServerGroupTest;

/**
 * A aplicacao web (src/main/webapp e o seu web.xml) num Jetty. Um web.xml de override muda so os
 * caminhos e as portas: o grupo do SVTServerGroupListener tem a emissora EMIW e o SAServer do
 * monitor; a receptora RECW (grupo do teste) responde pelo PrtHttpClient com o EchoServlet.
 */
public class WebAppTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both ports are chosen in startWebApp and read by the request helpers.
	 */
	static int http, sas;
	/**
	 * Records whether the monitor log folder existed before the run, so stopWebApp deletes it only
	 * when the run created it.
	 */
	static boolean logDir = new File( "logs/PrtMonitorServlet" ).exists();
	static Server server;
	static ServerGroup rec;

	static File write( String name, String text ) throws Exception {
		return ServerGroupTest.write( tmp.getRoot(), name, text );
	}

	/**
	 * For example, param("init-param", "ses", "EMIW") gives
	 * <init-param><param-name>ses</param-name><param-value>EMIW</param-value></init-param>.
	 */
	static String param( String tag, String name, String value ) {
		return "<" + tag + "><param-name>" + name + "</param-name><param-value>" + value + "</param-value></" + tag + ">";
	}

	@BeforeClass
	public static void startWebApp() throws Exception {
		// EMIW and RECW share this link port.
		int link = freePort();
		http = freePort();
		sas = freePort();
		// The echo URL points back into this same Jetty, so RECW's client answers through
		// EchoServlet.
		String root = tmp.getRoot().toString(), echo = "http://127.0.0.1:" + http + "/echo";
		write( "emi/EMIW/EMIW.prt", "EMIW=sestype=E;maxilts=02;apldata=BINARY;sendhdr=0000010000020000;\n"
			+ "EMIW.rdwr=HstName=127.0.0.1;RTY=1;HstPort=" + link + "\n" );
		// The client line makes the receptor pass each message to PrtHttpClient, which posts it to
		// the echo URL.
		write( "rec/RECW/RECW.prt", "RECW=sestype=R;maxilts=02;apldata=BINARY;sendhdr=0000020000010000;\n"
			+ "RECW.rdwr=HstName=;RTY=1;HstPort=" + link + "\nRECW.client=clt=sibs.deswin.prt.clt.PrtHttpClient;url=" + echo + "\n" );
		// web.prp is the listener's group: EMIW under root/emi and an SAServer on the sas port,
		// which the monitor queries.
		write( "web.prp", "EMIW=srvcls=sibs.deswin.prt.PrtEmissor;rscdir=" + root + "/emi;rsccfg=EMIW/EMIW.prt;logroot=" + root
			+ "/logs\nSAS=srvcls=.sas.SAServer;conn=4;port=" + sas + ";rscdir=" + root + "/emi\n" );

		// The receptor starts before Jetty so that EMIW finds its peer on the link.
		rec = ServerGroupTest.startGroup( tmp.getRoot(), "rec.prp", PrtSessionsTest.session( "RECW", "Receptor", root + "/rec" ) );

		// The context params point the listener at web.prp. PrtServlet and PrtServletEmissor get
		// their session root, session name and URL as init params.
		File override = write( "override-web.xml", "<web-app xmlns='http://xmlns.jcp.org/xml/ns/javaee' version='3.1'>"
			+ param( "context-param", "rscdir", root ) + param( "context-param", "rsccfg", "web.prp" )
			+ "<servlet><servlet-name>PrtServlet</servlet-name>" + param( "init-param", "root", root + "/emi" ) + "</servlet>"
			+ "<servlet><servlet-name>PrtServletEmissor</servlet-name>" + param( "init-param", "ses", "EMIW" )
			+ param( "init-param", "root", root + "/emi" ) + param( "init-param", "url", echo ) + "</servlet></web-app>" );
		server = new Server();
		ServerConnector http = new ServerConnector( server );
		http.setHost( "127.0.0.1" );
		http.setPort( WebAppTest.http );
		server.addConnector( http );
		WebAppContext app = new WebAppContext( "src/main/webapp", "/" );
		app.setOverrideDescriptor( override.toString() );
		// Starts the Jasper JSP engine for the web application's pages.
		app.addEventListener( ContainerInitializer.asContextListener( new JettyJasperInitializer() ) );
		server.setHandler( app );
		server.start();
		// Returns only once EMIW can send, so the first test does not race the link setup.
		waitReady();
	}

	/** parar a aplicacao para o grupo do listener (o SAServer) e as sessoes */
	@AfterClass
	public static void stopWebApp() throws Exception {
		try {
			server.stop();
			// Stopping the web application must remove EMIW from the container and close the
			// listener's SAServer.
			assertNull( PrtSessionContainer.getSessao( "EMIW" ) );
			// Connecting must throw ConnectException. A successful connect reaches fail.
			try ( Socket s = new Socket( "127.0.0.1", sas ) ) {
				fail( "o SAServer do grupo continua a aceitar" );
			} catch ( ConnectException e ) {
			}
		} finally {
			rec.stop();
			File[] l = new File( "logs/PrtMonitorServlet" ).listFiles();
			for ( int i = 0; !logDir && null != l && i < l.length; i++ )
				l[i].delete();
			// File.delete removes only an empty folder, so logs is removed only after the monitor
			// folder itself was deleted.
			if ( !logDir && new File( "logs/PrtMonitorServlet" ).delete() )
				new File( "logs" ).delete();
		}
	}

	/**
	 * Polls up to 100 times at 200 ms, about 20 seconds. This requires EMIW to be registered
	 * already.
	 */
	static void waitReady() throws Exception {
		PrtSessao emi = PrtSessionContainer.getSessao( "EMIW" );
		for ( int i = 0; i < 100 && ! emi.isReadyToSendMessages(); i++ )
			Thread.sleep( 200 );
		assertTrue( "EMIW OPENED/ACTIVE", emi.isReadyToSendMessages() );
	}

	static HttpURLConnection post( String path, byte[] body ) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL( "http://127.0.0.1:" + http + path ).openConnection();
		// setDoOutput makes the request a POST. The response is not read here, so callers can
		// check error codes without read's assertion.
		con.setDoOutput( true );
		con.getOutputStream().write( body );
		return con;
	}

	/**
	 * Requires status 200 before reading the body, so error codes fail here.
	 */
	static byte[] read( HttpURLConnection con ) throws Exception {
		assertEquals( 200, con.getResponseCode() );
		return con.getInputStream().readAllBytes();
	}

	static String get( String query ) throws Exception {
		// GWN and GWP tell the monitor which SAServer to ask.
		URL url = new URL( "http://127.0.0.1:" + http + "/prtmon?GWN=127.0.0.1&GWP=" + sas + "&" + query );
		return new String( read( (HttpURLConnection) url.openConnection() ), "UTF-8" );
	}

	/** 01 <id:2> <flags> <timeout:2 em segundos> dados */
	static byte[] request( int id, int flags, String data ) {
		// The header is six bytes with a 30-second timeout in bytes 4 and 5. For example,
		// request(1, 0, "hello") is 01 00 01 00 00 1E followed by "hello", 11 bytes. The length
		// comes from the string, so the data must be single-byte characters.
		byte[] b = Arrays.copyOf( new byte[] { 1, 0, (byte) id, (byte) flags, 0, 30 }, 6 + data.length() );
		System.arraycopy( data.getBytes(), 0, b, 6, data.length() );
		return b;
	}

	@Test
	public void prtServletAnswersARecoverableRequestAndFreesItOnReset() throws Exception {
		// The answer has a 16-byte header whose first four bytes are 0,0,id,status, followed by
		// the data echoed through RECW.
		byte[] rsp = read( post( "/prt/EMIW", request( 1, IPrtConstantes._EMI_PED_RECUPER, "hello" ) ) );
		assertArrayEquals( new byte[] { 0, 0, 1, 0 }, Arrays.copyOf( rsp, 4 ) );
		assertEquals( "hello", new String( rsp, 16, rsp.length - 16 ) ); // o eco, pela receptora
		PrtSessao emi = PrtSessionContainer.getSessao( "EMIW" );
		// With maxilts=02, the recoverable request keeps one ILT bound until it is reset.
		assertEquals( 1, emi.getNumFreeILTS() );
		// Posting the answer's 16-byte header back resets the request. The reply is empty and both
		// ILTs are free again.
		assertEquals( 0, read( post( "/prt/EMIW", Arrays.copyOf( rsp, 16 ) ) ).length ); // reset
		assertEquals( 2, emi.getNumFreeILTS() );
	}

	@Test
	public void prtServletRefusesUnknownSessionsEmptyBodiesAndAnswersTheNackAtOnce() throws Exception {
		// An unknown session gives 400, and an empty body gives 411.
		assertEquals( 400, post( "/prt/NOSUCH", request( 2, 0, "x" ) ).getResponseCode() );
		assertEquals( 411, post( "/prt/EMIW", new byte[0] ).getResponseCode() );
		PrtSessao emi = PrtSessionContainer.getSessao( "EMIW" );
		// While EMIW is disconnected, each request must get a four-byte nack 0,0,id,4 at once,
		// well under its 30-second timeout.
		emi.disconnect();
		try {
			long t0 = System.currentTimeMillis();
			assertArrayEquals( new byte[] { 0, 0, 3, 4 }, read( post( "/prt/EMIW", request( 3, 0, "down" ) ) ) );
			assertArrayEquals( new byte[] { 0, 0, 4, 4 }, read( post( "/prt/EMIW", request( 4, 0, "down" ) ) ) );
			assertTrue( System.currentTimeMillis() - t0 < 10000 ); // e nao os 30 s do timeout
		} finally {
			// Reconnects and waits so later tests, in any order, find EMIW ready.
			emi.connect();
			waitReady();
		}
	}

	@Test
	public void prtServletEmissorServesItsSession() throws Exception {
		// /emissor is served by PrtServletEmissor, bound to EMIW by its ses init param.
		byte[] rsp = read( post( "/emissor", request( 5, 0, "emissor" ) ) );
		assertArrayEquals( new byte[] { 0, 0, 5, 0 }, Arrays.copyOf( rsp, 4 ) );
		assertEquals( "emissor", new String( rsp, 16, rsp.length - 16 ) );
	}

	@Test
	public void echoServletReturnsTheBody() throws Exception {
		assertEquals( "posted", new String( read( post( "/echo", "posted".getBytes() ) ) ) );
	}

	@Test
	public void monitorListsSessionsShowsTheirDetailAndTheErrorPage() throws Exception {
		String list = get( "TRN=LIST" );
		// The list links each session to its detail page and shows its state.
		assertTrue( list, list.contains( "SESIDT=EMIW\">EMIW</a>" ) && list.contains( "OPENED" ) );
		String ses = get( "TRN=SESINFO&SESIDT=EMIW" );
		// The detail page links to ILT 2, one link for each of the two ILTs.
		assertTrue( ses, ses.contains( "Sessão EMIW" ) && ses.contains( "TRN=ILTMSG&ILTNUM=2" ) );
		String ilt = get( "TRN=ILTMSG&SESIDT=EMIW&ILTNUM=1" );
		assertTrue( ilt, ilt.contains( "Sessão EMIW ILT 1" ) );
		// An unknown session gives the error page instead of an HTTP error.
		assertTrue( get( "TRN=SESINFO&SESIDT=NOSUCH" ).contains( "<h3>Erro</h3>" ) );
	}

	@Test
	public void prtHttpRequestAnsweredBeforeItWaitsReturnsAtOnce() throws Exception {
		PrtHttpRequest r = new PrtHttpRequest();
		// This emissor binds an ILT and writes the answer from inside readClient, before
		// PrtHttpRequest starts waiting for it.
		r.add( new PrtEmissor() {
			public int readClient( IPrtCliente c, byte[] b, int o, int l ) throws Exception {
				c.bindILT( new PrtIltEmissor() );
				c.write( this, b, o, l ); // a resposta antes da espera
				return 0;
			}
		} );
		byte[] body = request( 6, 0, "fast" );
		// The timeout becomes 3 seconds, so finishing under 2000 ms shows the request never waited
		// for it.
		body[5] = 3; // 3 s
		ByteArrayInputStream in = new ByteArrayInputStream( body );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Methods not named get... return null. Getters whose names contain "In" get a stream over
		// the body, and the other getters get a stream that collects into out.
		InvocationHandler h = ( p, m, a ) -> !m.getName().startsWith( "get" ) ? null : m.getName().contains( "In" ) ? new ServletInputStream() {
			public int read() { return in.read(); }
			public boolean isFinished() { return 0 == in.available(); }
			public boolean isReady() { return true; }
			public void setReadListener( ReadListener l ) {}
		} : new ServletOutputStream() {
			public void write( int b ) { out.write( b ); }
			public boolean isReady() { return true; }
			public void setWriteListener( WriteListener l ) {}
		};
		long t0 = System.currentTimeMillis();
		r.request( proxy( HttpServletRequest.class, h ), proxy( HttpServletResponse.class, h ) );
		assertTrue( System.currentTimeMillis() - t0 < 2000 );
		// The whole request body, header included, comes back as the answer.
		assertArrayEquals( body, out.toByteArray() );
	}

	@SuppressWarnings( "unchecked" )
	static <T> T proxy( Class<T> c, InvocationHandler h ) {
		// Builds a dynamic proxy for a single interface that routes each call to h.
		return (T) Proxy.newProxyInstance( c.getClassLoader(), new Class[] { c }, h );
	}
}
