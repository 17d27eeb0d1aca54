/*
 * Servlet that picks the monitor transaction for each request from its TRN parameter, and writes
 * its log to a file created at init.
 */
package sibs.deswin.prt.mon;

import javax.servlet.http.HttpServletRequest;

import sibs.deswin.lib.svt.SVTServlet;
import sibs.deswin.lib.svt.SVTTransaction;
import sibs.deswin.lib.util.ILogStream;

public class PrtMonitorServlet extends SVTServlet {

  public void init() {
    createLogFile(ILogStream.FILE);
  }

  public SVTTransaction getTransaction(HttpServletRequest request) {
    debug(request);
    String trn = request.getParameter("TRN");
    if(trn.equals("LIST"))
      return new ListSessions();
    // SESINFO must be tested before the broader SES prefix, or info requests would reach
    // SessionCommand. An unrecognised code returns null.
    if(trn.startsWith("SESINFO"))
      return new SessionInfo();
    if(trn.startsWith("SES"))
      return new SessionCommand();
    if(trn.startsWith("ILTMSG"))
      return new ILTInfo();
    if(trn.startsWith("ILTRESET"))
      return new ILTCommand();
    return null;
  }
}
