package sibs.deswin.lib.com;

import sibs.deswin.lib.io.ByteBuffer;

/**
 * Expects communication receptions, and must return the response
 * upon completion of the request processing.
 * The received buffer may be reused after returning from this method,
 * so it is recommended not to save the message but only its data contents.
 * Notice that a response may need to be computed at a different point in time-line
 * (e.g. after some time) than the request moment.
 * In this case the Socket's destination may be kept using the <code>attach()</code>
 * method, for there is a chance that the connection may have been closed
 * in the meantime.
 *
 * @see SocketIO#attach(Object)
 * @see SocketIO#attachment()
 * @see SimpleServer
 */

public interface IComConsumer {

   void dspMessage(SocketIO psio, ByteBuffer pDta);

}
