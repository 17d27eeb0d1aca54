/*
 * Opens an X.25 link and forwards each message the client sends onto it, with no reply path. The
 * link is sized for sending and hung up either by stop or when the socket reports disconnection.
 */
package sibs.deswin.server.sas;

import java.util.Properties;

import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.x25.JavaX25;

/**
 * Writes to system X25 aplication data.
 */
public class X25Writer extends PersDispatcher {
    private JavaX25 x25 = null;
    private int sndbufsize = 0;

    public void config(Property ppt) {
    }

    public void dspMessage(SocketIO sio, ByteBuffer bbf) {
        int len = bbf.getLength();
        // A message longer than SBL, such as 3000 bytes against the 2048 default, or a negative
        // write result hangs up the link and closes the socket.
        if (len > sndbufsize || x25.write(bbf.getBuffer(), bbf.getOffset(), len) < 0) {
            stop();
        }
    }

    public void showConnectionStatus(PersConnection pcc, SocketIO sio, int inc) {
        super.showConnectionStatus(pcc, sio, inc);
        // x25 is still null on SAServer's call before exec.
        if (!sio.isConnected() && null != x25)
            x25.hangup();
    }

    public void exec(SocketIO sio, ByteBuffer bbf) throws Exception {
        Properties p = SasParser.getProperties(bbf.getBuffer(), bbf.getOffset(), bbf.getLength());

        String nna = p.getProperty("NNA");
        String udf = p.getProperty("UDF");
        String sbl = p.getProperty("SBL");

        x25 = new JavaX25();
        x25.setDebug(0x2);
        x25.setLogStream(_log);

        try {
            // A missing or non-numeric SBL falls back to 2048.
            sndbufsize = Integer.parseInt(sbl);
        } catch (Exception e) {
            sndbufsize = 2048;
        }

        boolean c;
        if (null != nna) {
            x25.setNna(nna);
            if (null != udf) {
                x25.setUdf(udf);
            }
            c = x25.call();
        } else {
            c = x25.listen(udf, 0);
        }

        if (!c) {
            throw new Exception("Link X25 não activado!");
        }

        // An empty message reaches the client once the link is up. Later client data arrives
        // through dspMessage.
        sio.write("");
        x25.getBuffer(1, sndbufsize);
    }

    public void stop() {
        x25.hangup();
        super.stop();
    }

}
