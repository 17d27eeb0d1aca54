package sibs.deswin.lib.com;

import sibs.deswin.lib.ddf.Mensagem;

/**
 * Signals that a server exception has occurred.
 * <code>HostAsyncUnit.errorFlag</code> <I>should</I>
 * be set when an HostException is raised.
 * The name of the error message can be returned using
 * <code>getMsgErrorName()</code>.
 * The message itself can be returned with <code>getErrorRspMsg()</code>.
 */

public class HostException extends Exception {

   private Mensagem rspErr;

   public HostException(Mensagem pRspErr) {
      rspErr = pRspErr;
   }

   public String getMsgErrorName() {
      return rspErr.getName();
   }

   public Mensagem getErrorRspMsg() {
      return rspErr;
   }

}
