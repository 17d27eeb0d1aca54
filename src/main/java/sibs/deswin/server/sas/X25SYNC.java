/*
 * Couples the client socket and an X.25 link in both directions. exec opens the link and starts a
 * thread whose run copies link data to the client, while dspMessage writes client data to the
 * link. The link is hung up from showConnectionStatus when the socket reports it is no longer
 * connected, and stop only closes the socket.
 */
package sibs.deswin.server.sas;

import java.util.Properties;

import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.x25.JavaX25;

/**
 * Relays data in both directions between the client and an X.25 link.
 */
public class X25SYNC extends PersDispatcher implements Runnable {
    private JavaX25 x25 = null;
    /**
     * Connection id from the request context, used only to tag log lines.
     */
    private int connId = -1;
    private int bufsize = 2048;

    public void config(Property ppt) {
    }

    public void dspMessage(SocketIO sio, ByteBuffer bbf) {
        // A negative write result closes the client socket.
        if (x25.write(bbf.getBuffer(), bbf.getOffset(), bbf.getLength()) < 0)
            stop();
    }

    public void showConnectionStatus(PersConnection pcc, SocketIO sio, int inc) {
        super.showConnectionStatus(pcc, sio, inc);
        // SAServer calls this before exec, while x25 is still null, hence the null check.
        if (!sio.isConnected() && null != x25)
            x25.hangup();
    }

    public void exec(SocketIO sio, ByteBuffer bbf) throws Exception {
        connId = bbf.getReqCtx().getConnID();
        Properties p = SasParser.getProperties(bbf.getBuffer(), bbf.getOffset(), bbf.getLength());
        x25 = new JavaX25();
        x25.setDebug(_dbg);
        x25.setLogStream(_log);
        try {
            // BSZ is optional; a missing or non-numeric value leaves the 2048 default.
            bufsize = Integer.parseInt(p.getProperty("BSZ"));
        } catch (Exception ignor) {
        }
        boolean c;

        String nna = p.getProperty("NNA");
        if (null != nna) {
            x25.setNna(nna);

            String udf = p.getProperty("UDF");
            x25.setUdf(udf);

            c = x25.call(0);
        } else {
            String udf = p.getProperty("UDF");
            c = x25.listen(udf, 0);
        }

        _log.info(
            new StringBuffer()
                .append("C:")
                .append(connId)
                .append(":NNA:")
                .append(p.getProperty("NNA"))
                .append(":UDF:")
                .append(p.getProperty("UDF"))
                .toString());

        if (c) {
            new Thread(this).start();
        } else {
            throw new Exception("Link X25 não activado!");
        }
    }

    /**
     * Copies data read from the X.25 link to the client until the link ends.
     */
    public void run() {
        byte[] buf = new byte[bufsize];
        int len = 0;
        try {
            x25.getBuffer(2, bufsize);
            // A zero-length write comes before any link data. Unlike X25Reader, a zero-length read
            // only gets logged and the loop goes on; only a negative result ends it.
            _sio.write(buf, 0, 0);
            while ((len = x25.read(buf)) > -1) {
                _log.infoHexa(new StringBuffer().append("R:").append(connId).toString(), buf, 0, len);
                if (len > 0) {
                    _sio.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            _log.erro(e.getMessage());
        } finally {
            stop();
        }
    }

    public void stop() {
        super.stop();
    }
}
