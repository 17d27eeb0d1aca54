/*
 * Command-line client that opens a persistent connection under the application name ServerMonitor,
 * sends the function code as the FNC parameter, and prints each message the server returns through
 * dspMessage.
 */
package sibs.deswin.server.sas;

import sibs.deswin.lib.com.IPersComConsumer;
import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;

/**
 * Test client for <code>ServerMonitor</code>.
 */
public class ServerMonTst implements IPersComConsumer {
    public PersClientConnection con = null;

    public ServerMonTst() {
        con = new PersClientConnection();
        con.setApplName("ServerMonitor");
    }

    public void connect() {
        con.connect(this, -1L);
    }

    public void dspMessage(SocketIO sio, ByteBuffer bbf) {
        System.out.println(new String(bbf.getBuffer(), bbf.getOffset(), bbf.getLength()));
    }

    public void showConnectionStatus(PersConnection pcc, SocketIO sio, int inc) {
    }

    /**
     * Arguments: host name, host port, function code.
     */
    public static void main(String[] argv) {
        try {

            ServerMonTst client = new ServerMonTst();
            // Missing arguments or a non-numeric port throw, and the catch below only prints them.
            client.con.setHostName(argv[0]);
          	client.con.setHostPort(Integer.parseInt(argv[1]));
            client.con.setParameter("FNC", argv[2]);
            client.connect();
            // Keeps main running three seconds after connecting so the server's replies can arrive
            // and be printed.
            Thread.sleep(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
