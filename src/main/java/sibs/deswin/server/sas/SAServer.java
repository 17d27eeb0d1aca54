/*
 * Runs each request as a transaction. The APL token names a class, which is loaded and checked to
 * implement IAplDispatcher, then created with its no-argument constructor. The instance gets the
 * server's log, debug level and properties, takes over the client socket and runs exec. Any
 * failure closes the socket and logs under the class name.
 */
package sibs.deswin.server.sas;

import sibs.deswin.lib.com.SimpleServer;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;

/**
 * Extends <code>SimpleServer</code>, loading the dispatcher class named by the APL token.
 */
public class SAServer extends SimpleServer {
	
    public void dspMessage(SocketIO sio, ByteBuffer bbf) {
        String apl = "Unknown";
        try {
        	if (1 == _dbg) {
		    _log.info("R", bbf.getBuffer(), bbf.getOffset(), bbf.getLength());
        	}

            int i = SasParser.getTokenBeginIndex(bbf.getBuffer(), "APL=", bbf.getOffset(), bbf.getOffset() + bbf.getLength());
            if (-1 != i) {
                int j = SasParser.getTokenEndIndex(bbf.getBuffer(), i, bbf.getOffset() + bbf.getLength());
                if (-1 != j) {
                    apl = new String(bbf.getBuffer(), i, j);
                   	// A bare name such as X25 becomes sibs.deswin.server.sas.X25; a dotted name is
                   	// used as given.
                   	if (-1 == apl.indexOf(".")) {
                        apl = new StringBuffer().append("sibs.deswin.server.sas.").append(apl).toString();
                    }                 	
                    i += j;
                } 
            }

            // Without an APL token the name is still Unknown, so loading throws and the catch
            // closes the socket.
            Class c = Class.forName(apl, false, SAServer.class.getClassLoader());
            if (!IAplDispatcher.class.isAssignableFrom(c)) {
                throw new ClassCastException(apl);
            }
            IAplDispatcher ad  = (IAplDispatcher) c.newInstance();
            ad.setLogStream(_log);
            ad.setDebug(_dbg);           
            ad.config(_ppt);
	    // Registers the dispatcher as the socket's consumer before it executes.
	    ad.showConnectionStatus(null, sio, PCON_CONNECT);
            ad.exec(sio, bbf);
  	
        } catch (Throwable e) {
 	    sio.close();
           _log.erro(apl,e);
        }
    } 
}
