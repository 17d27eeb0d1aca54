package sibs.deswin.lib.com;

import sibs.deswin.lib.ddf.Mensagem;

/**
 * Represents an asynchronous unit, as handled by the
 * <code>HostAsyncBatch.work(HostAsyncUnit aUnit)</code> method.<br>
 */

public interface IHostAsyncUnit {

   Mensagem getMsgPedido();

   Mensagem getMsgResposta();

   boolean isError();

}
