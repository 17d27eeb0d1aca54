/*
 * Sets up a monitoring transaction that sends a request and reads the reply as a session detail,
 * then shows it on sessionInfo.jsp; it also offers a static check that flags a session as not
 * healthy.
 */
package sibs.deswin.prt.mon;

import sibs.deswin.prt.mon.msg.MonRequest;
import sibs.deswin.prt.mon.msg.MonResponseSession;
import sibs.deswin.prt.mon.msg.MonSession;

/** Processa pedidos de monitorização relativo a uma sessão. */
public class SessionInfo extends PrtMonitorTransaction {
  
  public SessionInfo() {
    mreq = new MonRequest();
    this.setInputMessage(mreq);
    
    mrsp = new MonResponseSession();
    
    jsprsp = "sessionInfo.jsp";
  }
  
  
  /**
   * Returns true on the first check that matches: the session status is one of four listed codes,
   * the traffic status is one of three, the transport is not connected, or any message has had
   * retransmissions. Active traffic is not among the listed codes, so it passes that check.
   */
  public static boolean notOk(MonSession mso) {
    switch (mso.NSESSTA.getInt()) {
      case _PRT_SESS_CLOSED: // acto pendente
      case _PRT_SESS_WROPEN: // activa
      case _PRT_SESS_WRCLOS: // temporariamente excluída
      case _PRT_SESS_CLOPND: // espera regularizacão
        return true;
      default:
        break;
    }
    switch (mso.NSESTRF.getInt()) {
      case _PRT_TRAF_SUSP: // normal
      case _PRT_TRAF_WRSTRT: // bloqueada
      case _PRT_TRAF_WRSTOP: // anomalia durante reposição
        return true;
      default:
        break;
    }
    if (PRT_SES_CONNECTED != mso.NSESTRP.getInt())
      return true;
    if (mso.SESRTYNLT.getInt() > 0)
      return true;
    return false;
  }

}
