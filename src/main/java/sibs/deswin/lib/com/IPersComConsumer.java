package sibs.deswin.lib.com;

/**
 * Returns information about the connection (e.g. close)
 * to the consumer of a persistent communication (defined by
 * a PersConnection).
 */

public interface IPersComConsumer extends IComConsumer {

   /** Connection closed. */
   public static final int PCON_DISCNCT = 0;

   /** Connection established. */
   public static final int PCON_CONNECT = 1;

   /** Read timeout on the connection. */
   public static final int PCON_TIMEOUT = 2;

   void showConnectionStatus(PersConnection pconn, SocketIO psio, int pevt);

}
