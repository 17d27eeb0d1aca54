/*
 * Runs one host transaction per added request and response pair, each on its own thread, and lets
 * the caller wait for them all. Each unit thread calls back into work, which lowers the shared
 * pending count under the batch lock and wakes exec; exec waits until the count reaches zero or a
 * deadline passes.
 */
package sibs.deswin.lib.com;

import java.util.ArrayList;
import java.util.Collection;

import sibs.deswin.lib.ddf.Mensagem;

/**
 * Asynchronously executes several concurrent requests
 * as a batch, waiting for their consumption.
 * <code>hstBatch.add(pedido, resposta)</code> etc.<br>
 */

public class HostAsyncBatch {

   /** Number of transactions in progress. */
   private int reqPending;

   private IHostTransaction iHstTransaction = null;

   private Object auxDta;

   private ArrayList aList;

   public HostAsyncBatch(IHostTransaction pclt, Object pauxDta) {
      reqPending = 0;
      iHstTransaction = pclt;
      auxDta = pauxDta;
      aList = new ArrayList();
   }

   public void add(Mensagem pedido, Mensagem resposta) {
      HostAsyncUnit aUnit = new HostAsyncUnit();
      aUnit.setMsgPedido(pedido);
      aUnit.setMsgResposta(resposta);
      aUnit.setBatch(this);
      aList.add(aUnit);
      new Thread(aUnit).start();
      synchronized (this) {
         reqPending++;
      }
   }

   public Collection exec(int nSegundos) throws HostBatchTimeoutException {
      // The deadline is absolute: nSegundos 5 gives w 5000 ms and t now plus 5000.
      long w = nSegundos * 1000L, t = w + System.currentTimeMillis();
      while (reqPending > 0) {
         // Waiting at least 1 ms avoids wait(0), which would block with no timeout once the
         // deadline has passed.
         try { synchronized (this) { if (reqPending > 0) this.wait(Math.max(1, t - System.currentTimeMillis())); } } catch (Exception e) {e.printStackTrace(System.out);}
         if (System.currentTimeMillis() > t)
            if (reqPending > 0)
               throw new HostBatchTimeoutException("Timeout:" + String.valueOf(w));
      }
      return aList;
   }

   /**
    * @see IHostAsyncResponse
    * @see HostException
    */
   public void work(HostAsyncUnit aUnit) {

      try {
         try {
            iHstTransaction.exec(auxDta, aUnit.getMsgPedido(), aUnit.getMsgResposta());
         }
         catch (HostException he) {
            aUnit.setErrorFlag();
            // On HostException the unit's response is replaced by the error message the exception
            // carries.
            aUnit.setMsgResposta(he.getErrorRspMsg());
         }
         catch (Throwable t) {
            aUnit.setErrorFlag();
            t.printStackTrace(System.out);
         }
      }
      finally {
         if (iHstTransaction instanceof IHostAsyncResponse)
            try {
               ((IHostAsyncResponse) iHstTransaction).handleAsyncResponse(aUnit);
            }
            catch (Exception e) { e.printStackTrace(System.out); }
         // Decrement and notify in finally, so exec wakes even when the transaction or the
         // callback fails.
         synchronized (this) {
            reqPending--;
            notifyAll();
         }
      }

   }

}
