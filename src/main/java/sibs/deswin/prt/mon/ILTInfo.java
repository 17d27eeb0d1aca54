/*
 * Monitor transaction pairing a MonRequest input with a MonResponseILT reply, rendered through
 * iltInfo.jsp.
 */
package sibs.deswin.prt.mon;

import sibs.deswin.prt.mon.msg.MonRequest;
import sibs.deswin.prt.mon.msg.MonResponseILT;

public class ILTInfo extends PrtMonitorTransaction {

  public ILTInfo() {
    mreq = new MonRequest();
    setInputMessage(mreq);
    mrsp = new MonResponseILT();
    jsprsp = "iltInfo.jsp";
  }
}
