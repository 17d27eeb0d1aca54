/*
 * Runs a request protocol over sockets through a PtcAsyncUtil helper attached to each connection.
 * On connect it attaches a helper if none exists and sends its initial control, and on timeout it
 * sends the timeout control. Incoming data passes through the helper: when a control comes back it
 * is sent, and any payload goes to the subclass's exec, whose result is framed and written.
 * Without a control, returned data is echoed, or the subclass ends the message.
 */
package sibs.deswin.lib.com;

import sibs.deswin.lib.io.ByteBuffer;

/**
 * Uses a PtcAsyncUtil to define the protocol.
 * It is an asynchronous server, without concurrency control.
 * An extending class must implement:
 * ByteBuffer exec(ByteBuffer)
 * @see PtcAsyncUtil
 */

public abstract class AsyncSimpleServer extends SimpleServer {

   protected abstract ByteBuffer exec(ByteBuffer pDta) throws Exception;

   public void dspMessage(SocketIO psio, ByteBuffer bb) {
      // The attachment is cast unchecked, so the connect event must have attached a helper first.
      PtcAsyncUtil pau = (PtcAsyncUtil) psio.attachment();
      try {
         bb = pau.recvMessage(bb);
         byte[] ctl = pau.getPtcControl();
         if (null != ctl) {
            //devolve STX ACKnowledge.
            sendPtcControl(psio, ctl);
            if (null != bb) {
               long tstamp = System.currentTimeMillis();
               //devolve o resto da mensagem.
               psio.write(pau.sendMessage(exec(bb)));
               // Records one request and one reply, timing both exec and the write.
               psio.updStatistics(1, 1, System.currentTimeMillis() - tstamp);
            }
         }
         else
            if (null != bb)
               psio.write(bb);
            else
               handleEndMessage(psio, pau);
      }
      catch (TerminalEOTException teot) {
         // End of transmission closes quietly, with no statistics and no final control.
         psio.close();
      }
      catch (Exception e) {
         // Counts the request with no reply before sending the final control and closing.
         psio.updStatistics(1, 0, 0L);
         sendPtcControl(psio, pau.finalState());
         psio.close();
      }
   }

   /**
    * Write failures are swallowed so error paths still reach close.
    */
   protected final void sendPtcControl(SocketIO psio, byte[] ctl) {
      try {
         psio.write(ctl, 2, 1);
      }
      catch (Exception e) { }
   }

   public void showConnectionStatus(PersConnection pconn, SocketIO psio, int pevt) {
      if (IPersComConsumer.PCON_CONNECT == pevt) {
         PtcAsyncUtil pau = (PtcAsyncUtil) psio.attachment();
         if (null == pau)
            psio.attach(pau = new PtcAsyncUtil());
         try { Thread.sleep(150); } catch (InterruptedException ie) {}
         sendPtcControl(psio, pau.initState());
      }
      else
         if (IPersComConsumer.PCON_TIMEOUT == pevt) {
            PtcAsyncUtil pau = (PtcAsyncUtil) psio.attachment();
            try {
               sendPtcControl(psio, pau.timeoutState());
            }
            catch (Exception e) {
               // If the timeout control cannot be produced, the connection ends with the final
               // control.
               sendPtcControl(psio, pau.finalState());
               psio.close();
            }
         }
   }

   protected abstract void handleEndMessage(SocketIO psio, PtcAsyncUtil pau);

}
