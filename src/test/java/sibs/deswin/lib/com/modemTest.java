/*
 * Drives a modem object through a socket on the far side of serial port COM7. open() writes a
 * device file, builds the modem and accepts its connection; each test then reads and writes raw
 * bytes on that socket. Calls that block while waiting for the far side run on a single-thread
 * executor, so the test thread can answer them.
 */
package sibs.deswin.lib.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** O teste faz de modem / PAD do outro lado da COM7 (stubs/Serial32.c: TCP em 127.0.0.1) */
public class modemTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ExecutorService ex = Executors.newSingleThreadExecutor();
	ServerSocket srv;
	Socket far;
	DataInputStream in;
	OutputStream out;
	modem m;

	@Before
	public void open() throws Exception {
		srv = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
		// Set before the modem is built, so that its COM7 connection reaches this listener.
		System.setProperty( "Serial32.COM7", "" + srv.getLocalPort() );
		try ( FileWriter w = new FileWriter( new File( tmp.getRoot(), "dev.dvc" ) ) ) {
			w.write( "TipoLigacao=D\nSerialCom=7\nBaudRate=9600\nParity=None\nDataBits=8\nStopBits=1\n"
					+ "Profile=Prof 6\nFrameCall=%n,%u\nDleStx=Yes\n" );
		}
		// Given "dev" while the file is dev.dvc; the settings test below reads SerialCom 7 back
		// from it.
		m = new modem( new File( tmp.getRoot(), "dev" ).getPath() );
		far = srv.accept();
		far.setSoTimeout( 5000 );
		in = new DataInputStream( far.getInputStream() );
		out = far.getOutputStream();
	}

	@After
	public void close() throws Exception {
		ex.shutdownNow();
		m.close();
		far.close();
		srv.close();
	}

	String line() throws Exception {
		StringBuffer sb = new StringBuffer();
		int c;
		while ( ( c = in.read() ) != '\r' ) sb.append( (char) c );
		return sb.toString();
	}

	byte[] recv( int n ) throws Exception {
		byte[] b = new byte[n];
		in.readFully( b );
		return b;
	}

	@Test
	public void eachModemKeepsItsOwnDeviceSettings() throws Exception {
		modem m2 = new modem( new File( tmp.getRoot(), "other" ).getPath() ); // sem ficheiro: valores por omissao
		m2.close();
		// "2" is the default when no device file exists, while m keeps the 7 from its own file.
		assertEquals( "2", m2.getParameter( "SerialCom" ) );
		assertEquals( "7", m.getParameter( "SerialCom" ) );
	}

	@Test
	public void serialReadGivesUnsignedBytesAndMinusOneOnTimeout() throws Exception {
		m.ser.setReadTimeout( 1, 100 );
		out.write( new byte[] { (byte) 0xFF, (byte) 0x85 } );
		// Bytes come back as 0..255 without sign extension. With nothing more sent, the read times
		// out with -1.
		assertEquals( 0xFF, m.ser.read() );
		assertEquals( 0x85, m.ser.read() );
		assertEquals( -1, m.ser.read() );
	}

	@Test
	public void callSendsProfileAndCallStringAndSucceedsOnEnq() throws Exception {
		Future<Integer> rc = ex.submit( () -> m.call( "12345", "D" ) );
		// The profile goes out first, then FrameCall with %n replaced by the number and %u by the
		// second argument, each line ended by a carriage return. An ENQ from the far side makes
		// call return 1.
		assertEquals( "Prof 6", line() );
		assertEquals( "12345,D", line() );
		out.write( 0x05 );
		assertEquals( 1, (int) rc.get( 25, TimeUnit.SECONDS ) );
	}

	@Test
	public void writeFramesWithLrcResendsOnNakAndEndsOnAck() throws Exception {
		Future<Object> done = ex.submit( () -> { m.write( "hello" ); return null; } );
		// DLE STX, data, DLE ETX, LRC. 0x71 is the XOR of 'h', 'e', 'l', 'l', 'o', DLE and ETX,
		// leaving out the leading DLE STX.
		byte[] frame = { 0x10, 0x02, 'h', 'e', 'l', 'l', 'o', 0x10, 0x03, 0x71 };
		assertArrayEquals( frame, recv( 10 ) );
		// A NAK makes the modem send the same frame again; the ACK that follows lets write return.
		out.write( 0x15 );
		assertArrayEquals( frame, recv( 10 ) );
		out.write( 0x06 );
		done.get( 5, TimeUnit.SECONDS );
	}

	@Test
	public void readAcksAGoodFrameAndNaksABadLrc() throws Exception {
		Future<String> rsp = ex.submit( () -> m.read() );
		// 'o'^'k'^DLE^ETX = 0x17, so 0x18 is a bad LRC and is answered with NAK. The same frame
		// with 0x17 gets an ACK, and read returns the data.
		out.write( new byte[] { 0x10, 0x02, 'o', 'k', 0x10, 0x03, 0x18 } );
		assertEquals( 0x15, in.read() );
		out.write( new byte[] { 0x10, 0x02, 'o', 'k', 0x10, 0x03, 0x17 } );
		assertEquals( 0x06, in.read() );
		assertEquals( "ok", rsp.get( 5, TimeUnit.SECONDS ) );
	}
}
