/*
 * Accepts one inbound TCP connection per connect call on a listener that is created lazily from
 * the inherited socket factory. The accepted socket is wrapped in a SocketIO and configured with
 * the inherited log, debug flag, length size and timeout. The public connect drops a closed
 * listener so that it is rebuilt, and disconnect closes it.
 */
package sibs.deswin.lib.com;

import java.net.ServerSocket;

/**
 * Implements a 'tcp server type' persistent connection.
 * @see PersConnection
 * @see PersClientConnection
 */
public class PersServerConnection extends PersConnection{
  private ServerSocket listener=null;
  private int port=0;

  public PersServerConnection(int pport)throws Exception{
    port=pport;
  }

  public SocketIO connect(SocketIO sio)throws Exception{
    try{
      synchronized(this){
        // The lock ensures that concurrent callers create at most one listener for the port.
        if(null==listener) listener=getSocketFactory().getServerSocket(port);
      }
      if(null == sio){
        sio=new SocketIO();
        sio.setSizeInLength(sizeInLgt);
      }
      sio.setLogStream(log);
      sio.setDebug(dbg);
      // accept blocks until a client arrives; any failure is logged and rethrown with a "connect:"
      // prefix.
      sio.setSocket(listener.accept());
      sio.setSocketTimeout(sockTimeout);
      return sio;
    }catch(Exception e){
      log.erro(e);
      throw new Exception("connect:"+e);
    }
  }

  /** A closed listener is made again only by a new connect. */
  public void connect(IPersComConsumer pconsumer,long wait){
    synchronized(this){
      if(null!=listener && listener.isClosed()) listener=null;
    }
    super.connect(pconsumer,wait);
  }

  public void disconnect(){
    super.disconnect();
    try{listener.close();}catch(Exception e){}
  }
}
