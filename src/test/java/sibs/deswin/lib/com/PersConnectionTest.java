/*
 * Exercises persistent connections over real sockets on free local ports, using an echo
 * SimpleServer, a recording IPersComConsumer, keystores made with keytool and a one-shot host
 * thread. The Client queue collects both the dispatched messages and the connection events,
 * written as "status<n>". Each test therefore asserts the exact order in which a connection
 * reports them. The server-side tests reuse startEcho, which configures the server from a
 * parameter string and waits for it to listen.
 */
package sibs.deswin.lib.com;

import static sibs.deswin.server.ServerGroupTest.connect;
import static sibs.deswin.server.ServerGroupTest.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

public class PersConnectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Eco: responde "ACK" aos parametros APL= e "ECO:" + mensagem ao resto. */
	public static class EchoServer extends SimpleServer {
		List<String> got = new Vector<String>();

		public void dspMessage( SocketIO s, ByteBuffer bb ) {
			try {
				String in = bb.toString();
				got.add( in );
				// Messages starting with "APL=" are the application parameters that a
				// PersClientConnection sends first. The first test expects only the later echo to
				// reach its consumer, not this ACK.
				bb.setString( in.startsWith( "APL=" ) ? "ACK" : "ECO:" + in );
				s.write( bb );
			} catch ( Exception e ) {
				s.close();
			}
		}
	}

	/** Guarda mensagens e eventos ("status<n>"); ao ligar envia hello, se o houver. */
	static class Client implements IPersComConsumer {
		/**
		 * A blocking queue, because messages and events arrive on connection threads while the
		 * test thread waits in next().
		 */
		BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		SocketIO sio;
		String hello;

		Client( String phello ) {
			hello = phello;
		}

		public void dspMessage( SocketIO s, ByteBuffer bb ) {
			got.add( bb.toString() );
		}

		public void showConnectionStatus( PersConnection c, SocketIO s, int e ) {
			got.add( "status" + e );
			if ( IPersComConsumer.PCON_CONNECT == e ) try {
				sio = s;
				// The hello is written on every connect event. After a reconnect the server
				// therefore receives it again and echoes "ECO:ola" once more.
				if ( null != hello ) s.write( hello );
			} catch ( Exception x ) {
			}
		}

		String next() throws Exception {
			// poll returns null after five seconds, so a missing event fails the assertEquals
			// instead of blocking the test.
			return got.poll( 5, TimeUnit.SECONDS );
		}
	}

	EchoServer startEcho( int port, String prm ) throws Exception {
		EchoServer srv = new EchoServer();
		Property p = new Property( "ECO" );
		p.parseParams( "port=" + port + ";logroot=" + tmp.getRoot() + ";" + prm );
		srv.config( p );
		srv.start();
		// Gives the server's listener time to bind before any client connects.
		Thread.sleep( 200 );
		return srv;
	}

	@Test
	public void clientWithAplParametersTalksToSimpleServerAndReconnects() throws Exception {
		int port = freePort();
		EchoServer srv = startEcho( port, "conn=2" );
		try {
			PersClientConnection pc = new PersClientConnection();
			pc.setHostName( "127.0.0.1" );
			pc.setHostPort( port );
			pc.setApplName( "TST" );
			pc.setParameter( "PRTSES", "S1" );
			pc.setThreaded();
			Client c = new Client( "ola" );
			pc.connect( c, 1 );
			assertEquals( "status1", c.next() );
			assertEquals( "ECO:ola", c.next() );
			// The first thing the server records is the parameter block: APL=<application name>,
			// then each parameter as NAME=value, each ended by a newline.
			assertEquals( "APL=TST\nPRTSES=S1\n", srv.got.get( 0 ) );

			c.sio.close(); // RTY=1: volta a ligar um segundo depois
			assertEquals( "status0", c.next() );
			assertEquals( "status1", c.next() );
			assertEquals( "ECO:ola", c.next() );
			// Two connections are counted: the first one and the one made after the close.
			assertEquals( 2, srv.getConnectionStats().getTotNbrConnections() );

			pc.disconnect();
			assertEquals( "status0", c.next() );
			Thread.sleep( 200 );
			// Once the threads have had 200 ms to finish, no thread of the connection is left.
			assertEquals( 0, pc.getThdCount() );
		} finally {
			srv.stop();
		}
	}

	@Test
	public void disconnectClosesEveryConnectionOfConnectAll() throws Exception {
		int port = freePort();
		EchoServer srv = startEcho( port, "conn=2" );
		try {
			PersClientConnection pc = new PersClientConnection();
			pc.setHostName( "127.0.0.1" );
			pc.setHostPort( port );
			Client c = new Client( null );
			// Two connections feed the same consumer, so disconnect must report one "status0" for
			// each of them.
			pc.connectAll( c, 2, -1 );
			assertEquals( "status1", c.next() );
			assertEquals( "status1", c.next() );
			pc.disconnect();
			assertEquals( "status0", c.next() );
			assertEquals( "status0", c.next() );
		} finally {
			srv.stop();
		}
	}

	@Test
	public void msgsize0CountsOnlyThePayloadAndSocktimeoutClosesIdleConnections() throws Exception {
		int port = freePort();
		// With msgsize0=0 the two-byte length covers only the payload: {0, 3} announces "abc", and
		// the reply length is used without subtracting 2. socktimeout=300 makes the server drop a
		// connection that sends nothing.
		EchoServer srv = startEcho( port, "conn=2;msgsize0=0;socktimeout=300" );
		try ( Socket s = new Socket( "127.0.0.1", port ); Socket idle = new Socket( "127.0.0.1", port ) ) {
			s.setSoTimeout( 5000 );
			new DataOutputStream( s.getOutputStream() ).write( new byte[] { 0, 3, 'a', 'b', 'c' } );
			DataInputStream in = new DataInputStream( s.getInputStream() );
			byte[] rsp = new byte[in.readUnsignedShort()];
			in.readFully( rsp );
			assertEquals( "ECO:abc", new String( rsp ) );

			idle.setSoTimeout( 5000 );
			assertEquals( -1, idle.getInputStream().read() ); // fechada pelo servidor, sem esperar os 5 s
		} finally {
			srv.stop();
		}
	}

	@Test
	public void lengthWhoseSecondByteArrivesLaterIsReadWhole() throws Exception {
		int port = freePort();
		EchoServer srv = startEcho( port, "conn=1" );
		try ( Socket s = connect( port ) ) {
			OutputStream out = s.getOutputStream();
			out.write( 0 ); // o primeiro byte do comprimento, o resto 200 ms depois
			Thread.sleep( 200 );
			// 5 = two length bytes + three payload bytes. This is the default framing, where the
			// length counts itself, which is why the reply is read as length minus 2.
			out.write( new byte[] { 5, 'a', 'b', 'c' } );
			DataInputStream in = new DataInputStream( s.getInputStream() );
			byte[] rsp = new byte[in.readUnsignedShort() - 2];
			in.readFully( rsp );
			assertEquals( "ECO:abc", new String( rsp ) );
		} finally {
			srv.stop();
		}
	}

	@Test
	public void comConsumerAdapterDispatchesEachMessageOnce() throws Exception {
		Client c = new Client( null );
		ComConsumerAdapter cca = new ComConsumerAdapter( c );
		ByteBuffer bb = new ByteBuffer();
		// The same ByteBuffer is overwritten for each of the 50 calls. Finding every name m0..m49
		// among the 50 events shows that each message was dispatched once, with its own contents,
		// in whatever order.
		for ( int i = 0; i < 50; i++ ) {
			bb.setString( "m" + i );
			cca.dspMessage( null, bb );
		}
		List<String> got = new Vector<String>();
		for ( int i = 0; i < 50; i++ ) got.add( c.next() );
		for ( int i = 0; i < 50; i++ ) assertEquals( true, got.contains( "m" + i ) );
	}

	@Test
	public void delimitedReadAfterRecycleKeepsRoomForTheBytesRead() throws Exception {
		byte[] in = new byte[121]; // msgsize0<0: le ate DLE ETX + LRC, aos 60 bytes
		in[118] = 16;
		in[119] = 3;
		ByteBuffer bb = new ByteBuffer( 100 );
		bb.recycle();
		// available() hands out at most 60 bytes at a time, so the 121 bytes arrive as 60, 60 and
		// 1. That goes past the 100 the buffer started with, and readFrom must still return all of
		// them, through the LRC that follows DLE ETX at 118 and 119.
		assertEquals( 121, bb.readFrom( new ByteArrayInputStream( in ) {
			public int available() { return Math.min( 60, super.available() ); }
		}, -1 ) );
	}

	/**
	 * Runs the JDK's keytool and drains its merged output so the process cannot block on a full
	 * pipe, then requires exit code 0. Returns args[2], which for the call below is the keystore
	 * path.
	 */
	String keytool( String... args ) throws Exception {
		List<String> cmd = new Vector<String>();
		cmd.add( System.getProperty( "java.home" ) + "/bin/keytool" );
		for ( String a : args ) cmd.add( a );
		Process p = new ProcessBuilder( cmd ).redirectErrorStream( true ).start();
		p.getInputStream().readAllBytes();
		assertEquals( 0, p.waitFor() );
		return args[2];
	}

	/**
	 * Writes a password to its own file. The connection properties name these files (ks.psw.file,
	 * ks.pkpsw.file) instead of holding the passwords.
	 */
	File secret( String name, String psw ) throws Exception {
		File f = new File( tmp.getRoot(), name );
		try ( FileWriter w = new FileWriter( f ) ) {
			w.write( psw );
		}
		return f;
	}

	@Test
	public void tlsWithClientAuthThroughPersConnectionFactory() throws Exception {
		String ks = keytool( "-genkeypair", "-keystore", tmp.getRoot() + "/ks.jks", "-storetype", "JKS",
			"-storepass", "segredo1", "-keypass", "chave123", "-alias", "des", "-keyalg", "RSA",
			"-dname", "CN=localhost", "-validity", "2" );
		String sec = "ks.file=" + ks + ";ks.psw.file=" + secret( "ks.psw", "segredo1" );
		String key = ";ks.pkpsw.file=" + secret( "ks.pkpsw", "chave123" );
		int port = freePort();
		Property sp = new Property( "SRV.rdwr" );
		// Server side of TLS with needClientAuth=true; RTY=1 makes it wait a second before
		// accepting another connection.
		sp.parseParams( "HstPort=" + port + ";RTY=1;needClientAuth=true;" + sec + key );
		PersConnection srv = PersConnectionFactory.getPersConnection( sp );
		Client s = new Client( null ) {
			public void dspMessage( SocketIO sio, ByteBuffer bb ) {
				got.add( bb.toString() );
				try {
					sio.write( "TLS:" + bb );
				} catch ( Exception e ) {
				}
			}
		};
		srv.connect( s );
		try {
			// First a client that has the private-key password and can present its certificate.
			// Then a client without it, which the server rejects.
			for ( String cli : new String[] { sec + key, sec } ) {
				Property cp = new Property( "CLI.rdwr" );
				cp.parseParams( "HstName=127.0.0.1;HstPort=" + port + ";RTY=-1;" + cli );
				PersConnection pc = PersConnectionFactory.getPersConnection( cp );
				Client c = new Client( "ola" );
				// Lets the server side be listening again before the client connects.
				Thread.sleep( 300 );
				pc.connect( c );
				assertEquals( "status1", c.next() );
				if ( cli.contains( "pkpsw" ) ) { // com chave: eco pelo TLS
					assertEquals( "TLS:ola", c.next() );
					c.sio.close();
				}
				// With the key, the close above ends the connection. Without it, the handshake
				// fails. In both cases the client then reports status0.
				assertEquals( "status0", c.next() ); // sem chave: o servidor recusa
				// The server reports a connect even for the rejected client, but it receives "ola"
				// only over the completed handshake.
				assertEquals( "status1", s.next() );
				if ( cli.contains( "pkpsw" ) ) assertEquals( "ola", s.next() );
				assertEquals( "status0", s.next() );
				Thread.sleep( 1200 ); // o servidor espera RTY antes de aceitar outra
			}
			// Nothing else may have reached the server after the two clients.
			assertNull( s.got.poll() );
		} finally {
			srv.disconnect();
		}
	}

	@Test
	public void dualConnectionWithRdwrOrSeparateReadAndWrite() throws Exception {
		int p1 = freePort(), p2 = freePort();
		File f = tmp.newFile( "dual.prp" );
		try ( FileWriter w = new FileWriter( f ) ) {
			// Each line is NAME=params. S and C share one read-write connection on p1. For S2 and
			// C2, the client writes to p1, where the server reads, and reads from p2, where the
			// server writes.
			w.write( "S.rdwr=HstPort=" + p1 + ";RTY=1\nC.rdwr=HstName=127.0.0.1;HstPort=" + p1 + ";RTY=1\n" );
			w.write( "S2.read=HstPort=" + p1 + ";RTY=1\nS2.wrte=HstPort=" + p2 + ";RTY=1\n" );
			w.write( "C2.wrte=HstName=127.0.0.1;HstPort=" + p1 + ";RTY=1\nC2.read=HstName=127.0.0.1;HstPort=" + p2 + ";RTY=1\n" );
		}
		PropertyFile ppf = new PropertyFile( f );
		for ( String[] pfx : new String[][] { { "S", "C" }, { "S2", "C2" } } ) {
			// Declared final so the anonymous consumer can answer through the server's dual
			// connection, rather than through the socket it was handed.
			final PersDualConnection srv = new PersDualConnection( ppf, pfx[0] );
			PersDualConnection cli = new PersDualConnection( ppf, pfx[1] );
			Client s = new Client( null ) {
				public void dspMessage( SocketIO sio, ByteBuffer bb ) {
					try {
						byte[] r = ( "RE:" + bb ).getBytes();
						srv.write( r, 0, r.length );
					} catch ( Exception e ) {
					}
				}
			};
			Client c = new Client( null );
			srv.connect( s );
			Thread.sleep( 300 );
			cli.connect( c );
			try {
				assertEquals( "status1", c.next() );
				// Waits up to 50 × 100 ms = 5 s until both sides report that they can write.
				for ( int i = 0; i < 50 && !( cli.isWritable() && srv.isWritable() ); i++ ) Thread.sleep( 100 );
				cli.write( "ola".getBytes(), 0, 3 );  // vai pela ligacao de escrita
				assertEquals( "RE:ola", c.next() ); // a resposta chega pela de leitura
			} finally {
				cli.disconnect();
				srv.disconnect();
			}
		}
	}

	@Test
	public void ebcdicExecInteractionAroundClientExec() throws Exception {
		// Port 0 takes a free port. The thread acts as a host for one exchange: it frames with a
		// length that includes its own two bytes and decodes the request as Cp037.
		final ServerSocket host = new ServerSocket( 0 );
		Thread t = new Thread() {
			public void run() {
				try ( Socket s = host.accept() ) {
					DataInputStream in = new DataInputStream( s.getInputStream() );
					byte[] b = new byte[in.readUnsignedShort() - 2];
					in.readFully( b );
					byte[] r = ( "RESP " + new String( b, "Cp037" ) ).getBytes( "Cp037" );
					DataOutputStream out = new DataOutputStream( s.getOutputStream() );
					out.writeShort( r.length + 2 );
					out.write( r );
				} catch ( Exception e ) {
				}
			}
		};
		t.start();
		PersClientConnection pc = new PersClientConnection();
		pc.setHostName( "127.0.0.1" );
		pc.setHostPort( host.getLocalPort() );
		EbcdicExecInteraction ei = new EbcdicExecInteraction();
		ei.setIExecInteraction( pc );
		ByteBuffer bb = new ByteBuffer();
		bb.setString( "Conta 123" );
		// The host's reply can only come back as the readable "RESP Conta 123" if the request left
		// as Cp037 bytes and the reply was converted back.
		assertEquals( "RESP Conta 123", ei.exec( bb ).toString() );
		host.close();
	}

	@Test
	public void ebcdicExecInteractionReturnsTheAnswerOfANewBuffer() throws Exception {
		EbcdicExecInteraction ei = new EbcdicExecInteraction();
		// The lambda answers in a new ByteBuffer and leaves bb untouched, so exec must return that
		// reply, converted, and not the request.
		ei.setIExecInteraction( bb -> {
			ByteBuffer rsp = new ByteBuffer();
			// Only bb's window, from its offset for its length, is the request.
			byte[] r = ( "RESP " + new String( bb.getBuffer(), bb.getOffset(), bb.getLength(), "Cp037" ) ).getBytes( "Cp037" );
			rsp.setBytes( r, 0, r.length );
			return rsp;
		} );
		ByteBuffer bb = new ByteBuffer();
		bb.setString( "Conta 123" );
		assertEquals( "RESP Conta 123", ei.exec( bb ).toString() );
	}
}
