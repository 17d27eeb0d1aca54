/*
 * Monitor transaction pairing a MonRequest input with a MonResponseSession reply, rendered through
 * sessionInfo.jsp.
 */
package sibs.deswin.prt.mon;

import sibs.deswin.prt.mon.msg.MonRequest;
import sibs.deswin.prt.mon.msg.MonResponseSession;

public class ILTCommand extends PrtMonitorTransaction {

  public ILTCommand() {
    mreq = new MonRequest();
    setInputMessage(mreq);
    mrsp = new MonResponseSession();
    jsprsp = "sessionInfo.jsp";
  }
}
