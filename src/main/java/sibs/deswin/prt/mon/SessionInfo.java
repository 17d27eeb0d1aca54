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
  
  
  public static boolean notOk(MonSession mso) {
    switch (mso.NSESSTA.getInt()) {
      case  0: // acto pendente
      case  1: // activa
      case 17: // temporariamente excluída
      case 18: // espera regularizacão
        return true;
      default:
        break;
    }
    switch (mso.NSESTRF.getInt()) {
      case  0: // normal
      case  1: // bloqueada
      case 17: // anomalia durante reposição
        return true;
      default:
        break;
    }
    if (1 != mso.NSESTRP.getInt())
      return true;
    if (mso.SESRTYNLT.getInt() > 0)
      return true;
    return false;
  }

}
