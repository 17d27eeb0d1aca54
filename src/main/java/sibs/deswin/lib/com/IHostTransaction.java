package sibs.deswin.lib.com;

import sibs.deswin.lib.ddf.Mensagem;

/**
 * Executes an operation on the local framework.
 * <code>Throws Exception</code> when an exception (severe or not) occurs.
 *
 * @see HostException
 */

public interface IHostTransaction {

   /**
    * If the exec has any error, a HostException <I>must</I> be thrown.
    *
    * @throws HostException
    */
   Mensagem exec(Object parmDta, Mensagem pedido, Mensagem resposta)
      throws Exception;

}
