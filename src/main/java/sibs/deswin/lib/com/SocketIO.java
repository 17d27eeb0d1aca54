package sibs.deswin.lib.com;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.io.ConnectionStatistics;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStream;

/**
 * Socket wrapper with framed messages: a 2-byte big-endian header carries the payload length plus
 * sizeOfLgt.
 */
public class SocketIO {
	private static ILogStream defaultLog = new LogStream();
	private Socket sock = null;
	private InputStream is = null;
	private OutputStream os = null;
	private boolean cntd = false;
	private ILogStream log = null;
	private int dbg = 0;
	/**
	 * With the default of 2 the header counts itself. A 10-byte payload is sent with header 0x00
	 * 0x0C.
	 */
	private int sizeOfLgt = 2;
	private Object consumer = null;
	private String dbgRead = "R";
	private String dbgWrte = "S";
	private Object attachedObj = null;
	private int connID = 0;
	private int nbrReqMessages;
	private ConnectionStatistics constats;
	private byte[] baLength = new byte[2];

	public SocketIO() {
		setLogStream(defaultLog);
	}
	public SocketIO(Socket psock) throws Exception {
		this();
		setSocket(psock);
		setLogStream(defaultLog);
	}
	public SocketIO(String hstName, int hstPort) throws Exception {
		this();
		setSocket( new Socket(InetAddress.getByName(hstName),hstPort));
	}
	public void setLogStream(ILogStream plog) {
		log = plog;
	}
	public void setDebug(int pdbg) {
		dbg = pdbg;
	}
	/**
	 * This changes only the value added to the length. The header itself is always 2 bytes.
	 */
	public final void setSizeInLength(int psizeOfLgt) {
		sizeOfLgt = psizeOfLgt;
	}
	public final void setSocket(Socket psock) throws Exception {
		nbrReqMessages=0;
		// Close lingers up to 5 seconds to flush unsent data.
		psock.setSoLinger(true,5);
		sock = psock;
		// The connection id is the remote port number.
		connID = sock.getPort();
		is = sock.getInputStream();
		os = sock.getOutputStream();
		cntd = true;
		dbgRead = "R"+":"+connID;
		dbgWrte = "W"+":"+connID;
		if (log.isFlagActive(ILogStream.MSK_CONNDISC))
			log.info(toString());
		if (null != constats) {
			constats.incNbrConnections();
			constats.incActConnection();
		}
	}
	public final void setSocketTimeout(int timeout) {
		try {
			sock.setSoTimeout(timeout);
		}
		catch (SocketException se) {}
	}
	private final int getLength() throws Exception {
		int ch1 = is.read();
		int ch2 = is.read();
		// End of stream on either header byte ends the connection with EOFException.
		if (ch1 < 0 || ch2 < 0)
			throw new EOFException();
		// For example, header bytes 0x00 0x0C with sizeOfLgt 2 give a 10-byte payload.
		return ((ch1<<8)+(ch2<<0))-sizeOfLgt;
	}
	public final int read(byte [] input) throws Exception {
		// The caller's array must be large enough to hold the whole payload.
		return pvtRead(input,0,getLength());
	}
	private final int pvtRead(byte [] input,int ofs,int lgt) throws Exception {
		int n = 0;
		int count;
		// InputStream.read may return fewer bytes than asked, so the loop repeats until the full
		// payload arrives. End of stream mid-frame throws EOFException.
		while (n < lgt) {
			count = is.read(input, ofs + n, lgt - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
		debug(dbgRead,input,ofs,lgt);
		return n;
	}
	public final byte [] read() throws Exception {
		int lgt = getLength();
		byte [] input = new byte[lgt];
		pvtRead(input,0,lgt);
		return input;
	}
	public final void read(ByteBuffer bb) throws Exception {
		bb.readFrom(is,sizeOfLgt);
	}
	public final String readString() throws Exception {
		return new String(read(),"ISO-8859-1");
	}
	public final void write(String str) throws Exception {
		// Using str.length() as the byte count holds because ISO-8859-1 encodes one byte per
		// character.
		write(str.getBytes("ISO-8859-1"),0,str.length());
	}
	public final void write(ByteBuffer bb) throws Exception {
		bb.writeTo(os,sizeOfLgt);
	}
	public final void write(byte [] buffer) throws Exception {
		write(buffer,0,buffer.length);
	}
	public final void write(byte [] buffer,int ofs,int lgt) throws Exception {
		// Only 16 bits are sent, so payload length plus sizeOfLgt must not exceed 65535.
		int x = lgt + sizeOfLgt;
		// Locking the stream keeps concurrent writers from interleaving header and body, and
		// guards the shared header array.
		synchronized (os) {
			baLength[0] = (byte)((x>>>8)&0xFF);
			baLength[1] = (byte)((x>>>0)&0xFF);
			os.write(baLength,0,2);
			os.write(buffer,ofs,lgt);
			os.flush();
		}
		debug(dbgWrte,buffer,ofs,lgt);
	}
	public final boolean isConnected() {
		return cntd;
	}
	public void close() {
		// The connection is marked down even if the close call fails. In that case the statistics
		// are not decremented.
		cntd = false;
		if (null != sock) {
			try {
				if (log.isFlagActive(ILogStream.MSK_CONNDISC))
					log.info(toString());
				sock.close();
				if (null != constats) {
					constats.decActConnection(nbrReqMessages);
					constats.decNbrConnections();
				}
			}
			catch (Exception e){
			}
			sock = null;
		}
	}
	@Override
	public final String toString() {
		StringBuffer sbf = new StringBuffer();
		if (cntd) {
			sbf.append("C:");
			sbf.append(String.valueOf(connID));
			sbf.append(":");
			sbf.append(sock.getInetAddress().toString());
		}
		else {
			sbf.append("D:");
			sbf.append(String.valueOf(connID));
		}
		return sbf.toString();
	}
	public final void setConsumer(Object pConsumer) {
		consumer = pConsumer;
	}
	public final Object getConsumer() {
		return consumer;
	}
	public final Object attachment() {
		return attachedObj;
	}
	public final void attach(Object pattach) {
		attachedObj = pattach;
	}
	public int getConnID() {
		return connID;
	}
	private void debug(String tkn,byte [] buffer,int ofs,int lgt) {
		if (log.isFlagActive(ILogStream.MSK_TRACEDISP))
			log.info(tkn,buffer,ofs,lgt);
		if (log.isFlagActive(ILogStream.MSK_TRACEHEXA))
			log.infoHexa(tkn,buffer,ofs,lgt);
	}
	/**
	 * Connection statistics must be set first.
	 */
	public void updStatistics(int p,int r,long time) {
		nbrReqMessages+=p;
		constats.updMessageStats(p,r,(int)time);
	}
	public void setConnectionStats(ConnectionStatistics pstats) {
		constats = pstats;
	}

}
