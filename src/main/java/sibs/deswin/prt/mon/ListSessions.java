/*
 * Monitor transaction pairing a MonRequest input with a MonResponseList reply, rendered through
 * listSessions.jsp.
 */
package sibs.deswin.prt.mon;

import sibs.deswin.prt.mon.msg.MonRequest;
import sibs.deswin.prt.mon.msg.MonResponseList;

public class ListSessions extends PrtMonitorTransaction {

  public ListSessions() {
    mreq = new MonRequest();
    setInputMessage(mreq);
    mrsp = new MonResponseList();
    jsprsp = "listSessions.jsp";
  }
}
