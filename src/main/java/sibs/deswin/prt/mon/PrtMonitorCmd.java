/*
 * Handles one monitor request per call to exec. It acknowledges the socket with an empty write,
 * parses the buffer into properties, copies them into a MonRequest and dispatches on its TRN field
 * to a list, session-info, session-command or ILT handler. Each handler fills a response message
 * from PrtSessionContainer and PrtMonSessao and writes its string form back. On failure it logs
 * and sends a MonNegativeResponse with a handler-specific code from 1 to 4. The system field, set
 * by config, only changes how exceptions are logged.
 */
package sibs.deswin.prt.mon;

import java.util.Enumeration;
import java.util.Properties;

import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.ddf.IfElement;
import sibs.deswin.lib.ddf.Mensagem;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.Property;
import sibs.deswin.prt.PrtIlt;
import sibs.deswin.prt.PrtIltEmissor;
import sibs.deswin.prt.PrtSessao;
import sibs.deswin.prt.PrtSessionContainer;
import sibs.deswin.prt.mon.msg.MonNegativeResponse;
import sibs.deswin.prt.mon.msg.MonRequest;
import sibs.deswin.prt.mon.msg.MonResponseILT;
import sibs.deswin.prt.mon.msg.MonResponseList;
import sibs.deswin.prt.mon.msg.MonResponseSession;
import sibs.deswin.server.sas.PersDispatcher;
import sibs.deswin.server.sas.SasParser;

public class PrtMonitorCmd extends PersDispatcher {

  /**
   * Stays 0 until config maps the sys item; a value of 4 makes exception logs carry only the
   * exception text instead of the exception object.
   */
  private int system = 0;

  /**
   * Delegates directly to exec, so both entry points behave the same.
   */
  public void dspMessage(SocketIO psio, ByteBuffer bb) {
    exec(psio, bb);
  }

  public void exec(SocketIO psio, ByteBuffer bb) {
    try {
      // The empty write acknowledges the client before any parsing, so the ack goes out even if
      // parsing later fails.
      psio.write(""); // uclient ack
      Properties req = SasParser.getProperties(bb.getBuffer(), bb.getOffset(), bb.getLength());
      MonRequest mreq = new MonRequest();
      getParameters(mreq, req);
      _log.info(mreq);
      // SESINFO must be tested before the SES prefix, since it also starts with SES and would
      // otherwise go to cmdSession; a TRN matching none of these branches gets no reply.
      if(mreq.TRN.equals("LIST")) {         // Lista de sessoes
        listAllSessions(psio, mreq);
        return;
      }
      else if(mreq.TRN.equals("SESINFO")) { // id da sessao
        sessionInfo(psio, mreq);
        return;
      }
      else if(mreq.TRN.toGui().startsWith("SES")) { // Comando da sessao
        cmdSession(psio, mreq);
        return;
      }
      else if(mreq.TRN.toGui().startsWith("ILT")) {
        cmdILT(psio, mreq);
        return;
      }
    }
    catch(Exception e) {
      if(this.system == 4)
        _log.erro(e.toString());
      else
        _log.erro(e);
    }
    finally {
      // stop runs after every request, whether it was handled, unmatched or failed.
      stop();
    }
  }

  /**
   * Create application message with values in properties
   * @param mreq the request application message
   * @param req  the parsed message properties
   */
  private void getParameters(Mensagem mreq, Properties req) throws Exception {
    mreq.setBuffer();
    IfElement[] ife = mreq.getElements();
    // Each element is filled from the property of the same name; an element whose setValue throws
    // gets an empty string, so one bad field does not abort the request.
    for(int i = 0; i < ife.length; i++) {
      try {
        ife[i].setValue((String)req.get(ife[i].getName())); // set values in application message
      }
      catch(Exception e) {
        ife[i].setValue("");
      }
    }
  }

  private void listAllSessions(SocketIO psio, MonRequest mreq) throws Exception {
    try {
      MonResponseList mrspl = new MonResponseList();
      mrspl.setBuffer();
      mrspl.MONTRN.set(mreq.TRN);
      mrspl.MONRSP.set(0);
      mrspl.SYS.set(this.system);
      long lrta = PrtSessionContainer.getLastRunThdActivity();
      // MONTHD is filled only when the last run-thread activity is more than 60 seconds old; e.g.
      // lrta 61000 ms before now sets it, 59000 ms does not.
      if(lrta + 60000L < System.currentTimeMillis())
        mrspl.MONTHD.set(PrtSessionContainer.getCurPrtSessionThdActivity());
      Enumeration e = PrtSessionContainer.getSessoes();
      int ocr = 0;
      while(e.hasMoreElements()) {
        // ocr serves as the occurrence index and, after the loop, as the count stored in SESOCR;
        // with no sessions SESOCR is 0.
        mrspl.MONSES.setOcorrencia(ocr++);
        PrtSessao ses = (PrtSessao)e.nextElement();
        PrtMonSessao.monSesInfo(ses, mrspl.MONSES);
      }
      mrspl.SESOCR.set(ocr);
      _log.info(mrspl);
      psio.write(mrspl.toString());
    }
    catch(Exception e) {
      if(this.system == 4)
        _log.erro(e.toString());
      else
        _log.erro(e);
      // Listing failures are reported with code 1.
      erro(psio, 1, e.toString());
    } // END TRY CATCH
  }

  private void sessionInfo(SocketIO psio, MonRequest mreq) throws Exception {
    try {
      MonResponseSession mrsps = new MonResponseSession();
      mrsps.setBuffer();
      mrsps.MONTRN.set(mreq.TRN);
      mrsps.MONRSP.set(0);
      PrtSessao pses = PrtSessionContainer.getSessao(mreq.SESIDT.toGui());
      PrtMonSessao.monSesInfo(pses, mrsps.SESDTL.SESMSG);
      int nilt = mrsps.SESDTL.SESMSG.SESNLT.getInt();
      // The bound is inclusive, so an SESNLT of 2 reads ILTs 0, 1 and 2 and declares three
      // occurrences.
      for(int i = 0; i <= nilt; i++) {
        mrsps.SESDTL.SESILT.setOcorrencia(i);
        PrtMonSessao.monILTInfo(pses.getIlt(i), mrsps.SESDTL.SESILT);
      }
      mrsps.SESDTL.SESILT.setNumOcorrencias(nilt + 1);
      _log.info(mrsps);
      psio.write(mrsps.toString());
    }
    catch(Exception e) {
      if(this.system == 4)
        _log.erro(e.toString());
      else
        _log.erro(e);
      // getMessage may be null, which erro sends as UNKNOWN.
      erro(psio, 2, e.getMessage());
    }
  }

  private void cmdSession(SocketIO psio, MonRequest mreq) throws Exception {
    try {
      PrtSessao pses = PrtSessionContainer.getSessao(mreq.SESIDT.toGui());
      // substring(3) drops the SES prefix and passes the remainder as the command, e.g. SESX gives
      // X.
      PrtMonSessao.comandoMonitor(pses, mreq.TRN.toGui().substring(3));
      // The 3 second pause lets the command act before the reply is built; errors inside
      // sessionInfo are answered there with code 2, not 3.
      Thread.sleep(3000L);
      sessionInfo(psio, mreq);
    }
    catch(Exception e) {
      if(this.system == 4)
        _log.erro(e.toString());
      else
        _log.erro(e);
      erro(psio, 3, e.getMessage());
    }
  }

  private void cmdILT(SocketIO psio, MonRequest mreq) throws Exception {
    try {
      String montrn = mreq.TRN.toGui();
      PrtSessao pses = PrtSessionContainer.getSessao(mreq.SESIDT.toGui());
      // ILTNUM selects the ILT within the session for both ILT branches.
      PrtIlt ilt = pses.getIlt(mreq.ILTNUM.getInt());
      if(montrn.startsWith("ILTMSG")) {
        MonResponseILT mrspi = new MonResponseILT();
        mrspi.setBuffer();
        mrspi.MONTRN.set(montrn);
        mrspi.MONRSP.set(0);
        // The detail call receives the TRN minus its first three characters, e.g. ILTMSGA becomes
        // MSGA.
        PrtMonSessao.monILTDetail(ilt, mrspi.ILTDTL.ILTMSG, montrn.substring(3));
        // Session and ILT summaries are read only after a 2 second wait following the detail call.
        Thread.sleep(2000L);
        PrtMonSessao.monSesInfo(pses, mrspi.SESDTL);
        PrtMonSessao.monILTInfo(ilt, mrspi.ILTDTL.ILTDTL);
        _log.info(mrspi);
        psio.write(mrspi.toString());
      }
      else if(montrn.startsWith("ILTRES")) {
        // Only a PrtIltEmissor is reset; for any other ILT type, and for any other ILT-prefixed
        // TRN, nothing is written back.
        if(ilt instanceof PrtIltEmissor) {
          ((PrtIltEmissor)ilt).resetByMonitor();
          Thread.sleep(3000L);
          sessionInfo(psio, mreq);
        }
      }
    }
    catch(Exception e) {
      if(this.system == 4)
        _log.erro(e.toString());
      else
        _log.erro(e);
      erro(psio, 4, e.getMessage());
    }
  }

  /**
   * Error in operations sent to monitor etc..
   * @param psio the client socket
   * @param errorCode the code of the error
   * @param errorMsg  the message of the error
   */
  private void erro(SocketIO psio, int errorCode, String errorMsg) throws Exception {
    try {
      MonNegativeResponse nrsp = new MonNegativeResponse();
      nrsp.setBuffer();
      nrsp.MONRSP.set(errorCode);
      // A null message is sent as UNKNOWN.
      if(null != errorMsg)
        nrsp.MONERRMSG.set(errorMsg);
      else nrsp.MONERRMSG.set("UNKNOWN");
      _log.erro(nrsp);
      psio.write(nrsp.toString());
    }
    catch(Exception e) {
      // A failure while sending is only logged, so erro never throws to its caller.
      _log.erro("Failure sending error message:" + e);
    }
  }

  public void config(Property pp) {
    String sys = pp.getItem("sys");
    // DSV, CER, SPP and PRD map to 1 through 4; a missing or unrecognised sys value leaves system
    // unchanged.
    if(null != sys) {
      if(sys.equals("DSV"))
        this.system = 1;
      if(sys.equals("CER"))
        this.system = 2;
      if(sys.equals("SPP"))
        this.system = 3;
      if(sys.equals("PRD"))
        this.system = 4;
    }
  }
}
