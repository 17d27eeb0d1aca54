package sibs.deswin.lib.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.io.ConnectionStatistics;
import sibs.deswin.lib.util.Property;

public class AsyncSimpleServerTest {

	static final byte ENQ = 5, ACK = 6, NAK = 0x15, EOT = 4;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Responde "OK:" + pedido; no fim da troca envia EOT e fecha. */
	public static class Server extends AsyncSimpleServer {
		protected ByteBuffer exec( ByteBuffer bb ) {
			bb.setString( "OK:" + bb );
			return bb;
		}

		protected void handleEndMessage( SocketIO s, PtcAsyncUtil p ) {
			sendPtcControl( s, p.finalState() );
			s.close();
		}
	}

	/** O terminal: mensagens com os 2 bytes de comprimento. */
	static class Terminal {
		DataInputStream in;
		DataOutputStream out;

		Terminal( int port ) throws Exception {
			Socket s = new Socket( "127.0.0.1", port );
			s.setSoTimeout( 5000 );
			in = new DataInputStream( s.getInputStream() );
			out = new DataOutputStream( s.getOutputStream() );
		}

		Terminal send( byte... b ) throws Exception {
			out.writeShort( b.length + 2 );
			out.write( b );
			return this;
		}

		byte[] recv() throws Exception {
			try {
				byte[] b = new byte[in.readUnsignedShort() - 2];
				in.readFully( b );
				return b;
			} catch ( EOFException e ) {
				return null; // ligacao fechada
			}
		}
	}

	static byte[] pack( String s ) {
		return AsyncUtil.asyncPutMessage( s.getBytes(), 0, s.length() );
	}

	@Test
	public void terminalProtocol() throws Exception {
		int port = sibs.deswin.server.ServerGroupTest.freePort();
		Server srv = new Server();
		Property p = new Property( "ASYNC" );
		p.parseParams( "port=" + port + ";conn=5;socktimeout=300;logroot=" + tmp.getRoot() );
		srv.config( p );
		srv.start();
		Thread.sleep( 200 );
		byte[] enq = { ENQ }, ack = { ACK }, nak = { NAK }, eot = { EOT };
		byte[] rsp = pack( "OK:PEDIDO" ), bad = pack( "PEDIDO" );
		bad[bad.length - 1] ^= 1;
		try {
			// ENQ, mensagem, ACK + resposta, ACK do terminal, EOT
			Terminal t = new Terminal( port );
			assertArrayEquals( enq, t.recv() );
			assertArrayEquals( ack, t.send( pack( "PEDIDO" ) ).recv() );
			assertArrayEquals( rsp, t.recv() );
			assertArrayEquals( eot, t.send( ACK ).recv() );

			// LRC errado: NAK, NAK, e a terceira vez EOT
			t = new Terminal( port );
			t.recv();
			assertArrayEquals( nak, t.send( bad ).recv() );
			assertArrayEquals( nak, t.send( bad ).recv() );
			assertArrayEquals( eot, t.send( bad ).recv() );
			assertEquals( null, t.recv() );

			// NAK da resposta: repetida duas vezes, ao terceiro NAK EOT
			t = new Terminal( port );
			t.recv();
			t.send( pack( "PEDIDO" ) ).recv();
			assertArrayEquals( rsp, t.recv() );
			assertArrayEquals( rsp, t.send( NAK ).recv() );
			assertArrayEquals( rsp, t.send( NAK ).recv() );
			assertArrayEquals( eot, t.send( NAK ).recv() );

			// EOT do terminal: o servidor fecha
			t = new Terminal( port );
			t.recv();
			assertEquals( null, t.send( EOT ).recv() );

			// sem resposta do terminal: ENQ mais duas vezes, depois EOT
			t = new Terminal( port );
			assertArrayEquals( enq, t.recv() );
			assertArrayEquals( enq, t.recv() );
			assertArrayEquals( enq, t.recv() );
			assertArrayEquals( eot, t.recv() );
			assertEquals( null, t.recv() );

			Thread.sleep( 200 );
			ConnectionStatistics st = srv.getConnectionStats();
			assertEquals( 5, st.getTotNbrConnections() );
			assertEquals( 4, st.getTotReqMessages() );
			assertEquals( 2, st.getTotRspMessages() );
			assertEquals( 3, st.getTotTimeouts() );
			assertEquals( "2 2 1", st.getConMessage0() + " " + st.getConMessage1() + " " + st.getConMessageN() );
		} finally {
			srv.stop();
		}
	}

	@Test
	public void responseInANewBufferIsSentAgainOnANak() throws Exception {
		int port = sibs.deswin.server.ServerGroupTest.freePort();
		Server srv = new Server() {
			protected ByteBuffer exec( ByteBuffer bb ) {
				ByteBuffer rsp = new ByteBuffer();
				rsp.setString( "NEW:" + bb );
				return rsp;
			}
		};
		Property p = new Property( "ASYNC" );
		p.parseParams( "port=" + port + ";conn=1;logroot=" + tmp.getRoot() );
		srv.config( p );
		srv.start();
		Thread.sleep( 200 );
		byte[] rsp = pack( "NEW:PEDIDO" );
		try {
			Terminal t = new Terminal( port );
			t.recv();
			t.send( pack( "PEDIDO" ) ).recv();
			assertArrayEquals( rsp, t.recv() );
			assertArrayEquals( rsp, t.send( NAK ).recv() );
			assertArrayEquals( new byte[] { EOT }, t.send( ACK ).recv() ); // ACK: a troca acaba como sem o NAK
		} finally {
			srv.stop();
		}
	}

	@Test
	public void packAndUnpack() throws Exception {
		// "AB": LRC = 'A'^'B'^DLE^ETX = 0x10; "A\u0010B": DLE dobrado
		for ( String s : new String[] { "AB", "A\u0010B", "\u0002\u0003" } ) {
			byte[] d = s.getBytes( "ISO-8859-1" );
			byte[] p = AsyncUtil.asyncPutMessage( d, 0, d.length );
			assertArrayEquals( s, d, AsyncUtil.asyncGetMessage( p, 0, p.length ) );

			char[] co = new char[2 * d.length + 5], cu = new char[co.length];
			int n = AsyncUtil.asyncPutMessage( s.toCharArray(), 0, d.length, co );
			assertEquals( s, new String( cu, 0, AsyncUtil.asyncGetMessage( co, 0, n, cu ) ) );

			ByteBuffer bb = new ByteBuffer();
			bb.setBytes( d, 0, d.length );
			PtcAsyncUtil.putMessage( bb );
			assertEquals( new String( p, "ISO-8859-1" ), bb.toString() );
			PtcAsyncUtil.getMessage( bb, true );
			assertEquals( s, bb.toString() );
		}
	}
}
