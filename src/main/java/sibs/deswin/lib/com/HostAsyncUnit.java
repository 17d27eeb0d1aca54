package sibs.deswin.lib.com;

import sibs.deswin.lib.ddf.Mensagem;

/**
 * Defines the structure and methods for an asynchronous unit.
 * <code>HostAsyncBatch.work(HostAsyncUnit aUnit) method</code>
 * expects this kind of message (activated through
 * <code>unit.run() method</code>).<br><br>
 * When transaction processing fails, the errorFlag
 * is set so that a possible consumer can process response properly.
 *
 * @see IHostAsyncResponse
 * @see IHostAsyncUnit
 */

public class HostAsyncUnit implements Runnable, IHostAsyncUnit {

   private Mensagem pedido;

   private Mensagem resposta;

   private boolean bErrorFlag = false;

   private HostAsyncBatch batch;

   public void setBatch(HostAsyncBatch pbatch) {
      this.batch = pbatch;
   }

   public void setMsgPedido(Mensagem ppedido) {
      pedido = ppedido;
   }

   public Mensagem getMsgPedido() {
      return pedido;
   }

   public void setMsgResposta(Mensagem presposta) {
      resposta = presposta;
   }

   public Mensagem getMsgResposta() {
      return resposta;
   }

   public void setErrorFlag() {
      bErrorFlag = true;
   }

   public boolean isError() {
      return bErrorFlag;
   }

   public void run() {
      batch.work(this);
   }

}
