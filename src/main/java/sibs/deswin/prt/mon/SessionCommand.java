package sibs.deswin.prt.mon;

import sibs.deswin.prt.mon.msg.MonRequest;
import sibs.deswin.prt.mon.msg.MonResponseSession;

/** Processa pedidos de monitorização relativo a uma sessão. */
public class SessionCommand extends PrtMonitorTransaction {
  
  public SessionCommand() {
    mreq = new MonRequest();
    this.setInputMessage(mreq);
    
    mrsp = new MonResponseSession();
    
    jsprsp = "sessionInfo.jsp";
  }
  
}
