package sibs.deswin.server.sas;

import sibs.deswin.lib.com.IPersComConsumer;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.Property;

/**
 * Application dispatcher loaded for an incoming request. It takes over the
 * client connection and executes the transaction.
 */
public interface IAplDispatcher extends IPersComConsumer {

    /**
     * Execute transaction.
     * @param sio the line to calling client
     * @param bbf the request data
     */
    public void exec(SocketIO sio, ByteBuffer bbf) throws Exception;

    /**
     * Configure
     * @param ppt config
     */
    public void config(Property ppt);
    
     /**
     * Set log stream
     * @param log stream
     */
    public void setLogStream(ILogStream log);
    /**
     * Set level of debug
     * @param dbg debug level
     */
    public void setDebug(int dbg);
}
