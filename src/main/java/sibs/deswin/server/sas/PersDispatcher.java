package sibs.deswin.server.sas;

import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.ILogStream;

/**
 * Base dispatcher that registers itself as consumer of the client connection.
 */
public abstract class PersDispatcher implements IAplDispatcher {
    /**
     * Data comunication Socket.
     */
    protected SocketIO _sio = null;    
    /**
     * Log stream
     */
    protected ILogStream _log = null;
    /**
     * debug level
     */
    protected int _dbg = 0;
    
    /**
     * @see sibs.deswin.server.sas.IAplDispatcher#setLogStream(ILogStream)
     */
    public void setLogStream(ILogStream log) {
        _log = log;
    }
    
    /**
     * @see sibs.deswin.server.sas.IAplDispatcher#setDebug(int)
     */
    public void setDebug(int dbg) {
        _dbg = dbg;
    }
    
    /**
     * @see sibs.deswin.lib.com.IPersComConsumer#showConnectionStatus(PersConnection, SocketIO, int)
     */
    public void showConnectionStatus(PersConnection pcc, SocketIO sio, int inc) {
        _sio = sio;
        _sio.setConsumer(this);
    }  
 
    /**
     * Execute the transaction.
     */
    abstract public void exec(SocketIO sio, ByteBuffer bbf)  throws Exception;
 
    /** 
     * Handle further data from the client.
     */
    abstract public void dspMessage(SocketIO sio, ByteBuffer bbf);

    /**
     * Shut down connection to calling middleware.
     */
    public void stop() {
        _sio.close();
    }
}
