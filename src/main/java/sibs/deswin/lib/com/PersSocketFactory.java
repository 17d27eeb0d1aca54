/*
 * Creates plain, unencrypted server and client sockets through the ISocketFactory interface,
 * resolving the host name with InetAddress. getInstance returns a new factory on each call.
 */
package sibs.deswin.lib.com;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Simplified ISocketFactory.
 */
public class PersSocketFactory implements ISocketFactory{
  public ServerSocket getServerSocket(int port)throws Exception{
    return new ServerSocket(port);
  }

  public Socket getSocket(String hstName,int hstPort)throws Exception {
    return new Socket(InetAddress.getByName(hstName),hstPort);
  }

  public static ISSLSocketFactory getSSLSocketFactory()throws Exception {
    return new PersSSLSocketFactory();
  }

  public static ISocketFactory getInstance(){
    return new PersSocketFactory();
  }
}
