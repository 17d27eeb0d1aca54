/*
 * Handles one request: acknowledges it, reads an FNC number from key=value text, and starts, stops
 * or recycles every resource in the server group, writing one line per resource before acting on
 * it. Codes 254 and 255 stop all servers, then exit the JVM with that code.
 */
package sibs.deswin.server.sas;

import java.util.Enumeration;
import java.util.Properties;

import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.resource.IResource;
import sibs.deswin.lib.util.Property;
import sibs.deswin.server.ServerGroup;

/**
 * Stops, starts, recycles or shuts down the server group according to the FNC code.
 */
public class ServerMonitor extends PersDispatcher {

    public void config(Property ppt) {
    }

    public void dspMessage(SocketIO sio, ByteBuffer bbf) {
    }

    public void exec(SocketIO sio, ByteBuffer bbf) throws Exception {
        try {
            // Writes go to the inherited _sio, not the sio argument; the empty write comes first
            // as the acknowledgement.
            _sio.write(""); // uclient ack
            Properties p = SasParser.getProperties(bbf.getBuffer(), bbf.getOffset(), bbf.getLength());

            // A missing FNC makes parseInt throw; that and any action failure are swallowed by the
            // empty catch, and unknown codes do nothing.
            int fnc = Integer.parseInt(p.getProperty("FNC"));
            switch (fnc) {
                case 0x2 :
                    recycleServer();
                    break;
                case 0x1 :
                    startServer();
                    break;
                case 0x0 :
                    stopServer();
                    break;

                case 254 :
                case 255 :
                    shutDown(fnc);
                    break;

                default :
                    break;
            }

        } catch (Exception e) {
        } finally {
            // Not reached after a shutdown, since System.exit never returns.
            _sio.close();
        }
    }

    private void recycleServer() throws Exception {
        Enumeration e = ServerGroup.getServers();
        while (e.hasMoreElements()) {
            IResource s = (IResource) e.nextElement();
            _sio.write(new StringBuffer().append("Recycled:").append(s).toString());
            // If an action throws, the loop stops and later servers are left untouched.
            s.recycle();
        }
    }

    private void stopServer() throws Exception {
        Enumeration e = ServerGroup.getServers();
        while (e.hasMoreElements()) {
            IResource s = (IResource) e.nextElement();
            _sio.write(new StringBuffer().append("Stopped:").append(s).toString());
            s.stop();
        }
    }

    private void startServer() throws Exception {
        Enumeration e = ServerGroup.getServers();
        while (e.hasMoreElements()) {
            IResource s = (IResource) e.nextElement();
            _sio.write(new StringBuffer().append("Started:").append(s).toString());
            s.start();
        }
    }

    private void shutDown(int exit) throws Exception {
        try {
            stopServer();
        } finally {
            // In finally so the process exits even when stopping a server throws.
            System.exit(exit);
        }
    }
}
