package sibs.deswin.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sibs.deswin.lib.com.PtcAsyncUtil;
import sibs.deswin.lib.io.ByteBuffer;

/**
 * Host de loopback para os testes: guarda o que recebe e responde
 * a um pedido DLE STX ... com "R" + o conteudo no mesmo envelope (LRC errado se o
 * conteudo comecar por "BAD"), e aos outros com "HOST" em EBCDIC + os bytes a partir do 4.
 */
class LoopbackHost extends Thread {

	final ServerSocket server;
	final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
	final AtomicInteger connections = new AtomicInteger();

	LoopbackHost() throws Exception {
		server = new ServerSocket( 0 );
		setDaemon( true );
		start();
	}

	int port() {
		return server.getLocalPort();
	}

	byte[] next() throws Exception {
		return received.poll( 5, TimeUnit.SECONDS );
	}

	public void run() {
		try {
			while ( true ) {
				final Socket s = server.accept();
				connections.incrementAndGet();
				new Thread( () -> serve( s ) ).start();
			}
		} catch ( Exception e ) {
		}
	}

	private void serve( Socket s ) {
		try ( Socket sock = s ) {
			DataInputStream in = new DataInputStream( sock.getInputStream() );
			DataOutputStream out = new DataOutputStream( sock.getOutputStream() );
			while ( true ) {
				byte[] req = new byte[in.readUnsignedShort() - 2];
				in.readFully( req );
				received.add( req );
				byte[] rsp;
				if ( 0x10 == req[0] && 0x02 == req[1] ) {
					ByteBuffer bb = new ByteBuffer();
					bb.setBytes( req, 0, req.length );
					PtcAsyncUtil.getMessage( bb, true );
					byte[] dta = ( "R" + new String( bb.getBuffer(), bb.getOffset(), bb.getLength() ) ).getBytes();
					bb.setBytes( dta, 0, dta.length );
					PtcAsyncUtil.putMessage( bb );
					rsp = Arrays.copyOfRange( bb.getBuffer(), bb.getOffset(), bb.getOffset() + bb.getLength() );
					if ( dta[1] == 'B' ) rsp[rsp.length - 1] ^= 1;
				} else {
					rsp = req.clone();
					System.arraycopy( new byte[] { (byte) 0xC8, (byte) 0xD6, (byte) 0xE2, (byte) 0xE3 }, 0, rsp, 0, Math.min( 4, rsp.length ) );
				}
				out.writeShort( rsp.length + 2 );
				out.write( rsp );
			}
		} catch ( Exception e ) {
		}
	}
}
