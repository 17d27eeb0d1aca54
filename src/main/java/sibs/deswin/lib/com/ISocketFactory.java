package sibs.deswin.lib.com;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Provides Server and Client sockets. It <I>may</I> be configured
 * using either the plain <code>java.net</code> Socket class
 * or a security enabled socket, which requires initialisation parameters
 * (see i.e. <code>ISSLSocketFactory</code>).
 *
 * @see ISSLSocketFactory
 */

public interface ISocketFactory {

   Socket getSocket(String host, int port)
      throws Exception;

   ServerSocket getServerSocket(int port)
      throws Exception;

}
