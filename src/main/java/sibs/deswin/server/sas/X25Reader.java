/*
 * Opens an X.25 link and streams what it reads to the client on a separate thread, ignoring client
 * data. exec sets up the link and starts the thread, and stop hangs up before closing the socket.
 */
package sibs.deswin.server.sas;

import java.util.Properties;

import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.x25.JavaX25;

/**
 * Reads system X25 aplication data.
 */
public class X25Reader extends PersDispatcher implements Runnable {
    private JavaX25 x25 = null;
    private int rcvbufsize = 0;

    public void config(Property ppt) {
    }

    public void dspMessage(SocketIO sio, ByteBuffer bbf) {
    }

    public void exec(SocketIO sio, ByteBuffer bbf) throws Exception {
        Properties p = SasParser.getProperties(bbf.getBuffer(), bbf.getOffset(), bbf.getLength());

        String nna = p.getProperty("NNA");
        String udf = p.getProperty("UDF");
        String rbl = p.getProperty("RBL");

        x25 = new JavaX25();
        // The debug level is fixed at 0x2 rather than taken from setDebug.
        x25.setDebug(0x2);
        x25.setLogStream(_log);

        try {
            // RBL sets the receive buffer size; when it is missing or not a number, parseInt
            // throws and 2048 is used.
            rcvbufsize = Integer.parseInt(rbl);
        } catch (Exception e) {
            rcvbufsize = 2048;
        }

        boolean c;
        // With NNA the link calls out, using UDF when given; without NNA it listens on UDF
        // instead.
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
            // Thrown before the thread starts, so SAServer closes the socket and logs the error.
            throw new Exception("Link X25 não activado!");
        }

        new Thread(this).start();
    }

    /**
     * Copies data read from the X.25 link to the client until the link ends.
     */
    public void run() {
        byte[] buf = new byte[rcvbufsize];
        int len = 0;
        try {

            // An empty message goes to the client before any link data. The loop ends when read
            // returns zero or less.
            _sio.write("");
            x25.getBuffer(2, rcvbufsize);
            while ((len = x25.read(buf)) > 0) {
                _sio.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stop();
        }
    }

    public void stop() {
        x25.hangup();
        super.stop();
    }
}
