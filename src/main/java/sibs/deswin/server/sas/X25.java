/*
 * Sends one message per request, relays the single reply to the client and then closes the client
 * socket. NNA and UDF select the destination. When the configuration loaded by config maps their
 * pair to a host and port, the message goes over TCP; otherwise it goes over an X.25 call. The
 * configuration sits in static fields, so every instance shares it.
 */
package sibs.deswin.server.sas;

import java.io.File;

import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;
import sibs.deswin.lib.x25.JavaX25;

/*
 * Sends one message over an X.25 link, or over TCP when X25TCP.CFG maps
 * the NNA.UDF key to a host, and returns the reply.
 */
public class X25 extends PersDispatcher {
    private static boolean hasFile = false;
    private static PropertyFile lcf = null;

    public X25() {
    }

    public void dspMessage(SocketIO sio, ByteBuffer bbf) {
    }

    public void exec(SocketIO sio, ByteBuffer bbf) throws Exception {

        String nna = null;
        String udf = null;
        int end = 0;

        int i = SasParser.getTokenBeginIndex(bbf.getBuffer(), "NNA=", bbf.getOffset(), bbf.getOffset() + bbf.getLength());
        if (-1 != i) {
            end = SasParser.getTokenEndIndex(bbf.getBuffer(), i, bbf.getOffset() + bbf.getLength());
            if (-1 != end) {
                nna = new String(bbf.getBuffer(), i, end);
                end += i;
            }
        }

        // The UDF search starts where the NNA token ended, or at index 0 when no NNA was found.
        i = SasParser.getTokenBeginIndex(bbf.getBuffer(), "UDF=", end, bbf.getOffset() + bbf.getLength());
        if (-1 != i) {
            end = SasParser.getTokenEndIndex(bbf.getBuffer(), i, bbf.getOffset() + bbf.getLength());
            if (-1 != end) {
                udf = new String(bbf.getBuffer(), i, end);
                // A UDF that does not start with a digit and is shorter than five characters gets
                // four zeros appended, so AB becomes AB0000.
                if (udf.charAt(0) < '0' || udf.charAt(0) > '9') {
                    if (udf.length() < 5)
                        udf = new StringBuffer().append(udf).append("0000").toString();
                }
            }
        }

        if ((null != nna) && (null != udf)) {

            // MSG is searched from the start of the UDF value. Everything from MSG's begin index
            // to the end of the request is the payload: offset 0, length 100 and off 40 give len
            // 60.
            int off = SasParser.getTokenBeginIndex(bbf.getBuffer(), "MSG=", i, bbf.getOffset() + bbf.getLength());
            if (-1 == off) {
                throw new Exception("MSG missing!");
            }
            int len = (bbf.getLength() - off) + bbf.getOffset();

            Property sp = null;
            if (hasFile) {

                // The key joins both values with a dot, such as 1234.AB0000. A matching entry must
                // supply HNM as the host and HPT as the port.
                StringBuffer key = new StringBuffer(nna);
                key.append(".");
                key.append(udf);
                sp = (Property) lcf.getProperty(key.toString());
            }
            if (null == sp) {
                JavaX25 link = null;
                try {
                    link = new JavaX25();
                    link.setLogStream(_log);
                    link.setDebug(_dbg);
                    link.setAsync(0);
                    link.setNna(nna);
                    link.setUdf(udf);

                    if (link.call()) {
                        // Only one reply of at most 2048 bytes is read, and a negative read result
                        // sends nothing to the client.
                        int buflen = 2048;
                        link.getBuffer(0, buflen);
                        byte[] rcv = new byte[buflen];
                        link.write(bbf.getBuffer(), off, len);
                        int rcvlen = link.read(rcv);
                        if (rcvlen >= 0) {
                            sio.write(rcv, 0, rcvlen);
                        }
                    }
                } finally {
                    // Hangs up whether the call, write or read succeeded or threw.
                    if (null != link)
                        link.hangup();
                }

            } else {
                SocketIO csio = null;
                try {

                    PersClientConnection cnx = new PersClientConnection();
                    cnx.setLogStream(_log);
                    cnx.setDebug(_dbg);
                    cnx.setHostName(sp.getItem("HNM"));
                    cnx.setHostPort(Integer.parseInt(sp.getItem("HPT")));
                    csio = cnx.connect(csio);
                    csio.write(bbf.getBuffer(), off, len);
                    // The reply is read into the request buffer and sent back from it.
                    csio.read(bbf);
                    csio.close();
                    sio.write(bbf);

                } finally {
                    if (null != csio)
                    csio.close();
                }
            }
            // A thrown exception skips this, and SAServer's catch closes the socket instead.
            stop();

        } else {
            throw new Exception("NNA / UDF missing!");
        }
    }

    public void config(Property ppt) {
        // Only the first successful load is kept. If loading throws, lcf stays null and the next
        // config call tries again. A missing rscdir item gives a null parent, so the file name
        // resolves against the working directory.
        if (null == lcf) {
            try {
                File rdir = null;
                String rdirname = ppt.getItem("rscdir");
                if (null != rdirname) {
                    rdir = new File(rdirname);
                }

                lcf = new PropertyFile(new File(rdir, "X25TCP.CFG"));
                hasFile = true;
            } catch (Exception e) {
                hasFile = false;
            }
        }
    }
}
