package sibs.deswin.prt.mon;

import java.util.Vector;

import javax.servlet.RequestDispatcher;

import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.Mensagem;
import sibs.deswin.lib.svt.SVTHtml;
import sibs.deswin.lib.svt.SVTTransaction;
import sibs.deswin.prt.mon.msg.MonNegativeResponse;
import sibs.deswin.prt.mon.msg.MonRequest;
import sibs.deswin.prt.mon.msg.MonResponseILT;
import sibs.deswin.prt.mon.msg.MonResponseList;
import sibs.deswin.prt.mon.msg.MonResponseSession;
import sibs.deswin.prt.mon.msg.MonSession;

/** Transacção de monitorização do estado das mensagens em trânsito. */
public abstract class PrtMonitorTransaction extends SVTTransaction 
  implements IPrtMonConstantes {

  /** Operações autorizadas ('0'/'1' por posição). */
  protected byte[] sesOperAutorizadas = new byte[LGT_OPERAUTR]; 
  protected String jsprsp;
  protected MonRequest mreq;
  protected Mensagem   mrsp;
  protected boolean responseFlushed = false;

  
  /**
   * Runs one monitoring request. The request fields go out as connection parameters, then one
   * reply is read and forwarded to a page. Any failure ends on error.jsp unless a forward has
   * already completed. This includes an empty reply.
   */
  public void exec() throws Exception {
    // Reset on each call so that an earlier successful forward on this instance does not suppress
    // the error page.
    responseFlushed = false;
    PersClientConnection pcc = null;
    try {
      info(mreq);
      this.preExec();
      info("Connecting to "+ mreq.GWN.toGui() +" on "+ mreq.GWP.toGui());
      pcc = new PersClientConnection();
      pcc.setSocketTimeout(10000);
      pcc.setLogStream(this.getLogStream());
      pcc.setHostName(mreq.GWN.toGui());
      pcc.setHostPort(mreq.GWP.getInt());
      pcc.setApplName(APL);
      pcc.setParameter(mreq.GWN.getName(), mreq.GWN.toGui());
      pcc.setParameter(mreq.GWP.getName(), mreq.GWP.toGui());
      pcc.setParameter(mreq.TRN.getName(), mreq.TRN.toGui());
      pcc.setParameter(mreq.SESIDT.getName(), mreq.SESIDT.toGui());
      pcc.setParameter(mreq.ILTNUM.getName(), mreq.ILTNUM.toString());
      SocketIO sio = pcc.connect((SocketIO) null);
      /* Rececão Resposta */
      String rsp = sio.readString();
      this.receiveResponse(rsp);
    } catch(Throwable tr) {
      getLogStream().erro(tr);
      // A second forward after the response is committed would fail too, so the error page is used
      // only when no forward has completed.
      if (! this.responseFlushed) { // testa se forward ja executado.
        /* reencaminha para jsp de erro */
        this.forwardToErrorJsp(tr.getMessage());
      }
    } finally {
      // Disconnect runs on every path, including after a failed connect or a failed forward.
      if (null != pcc) {
        pcc.disconnect();
        pcc= null;
      }
    }
  }


  
  /** Chamada antes da execução da monitorização.<p>
   * Parte relativa da implementação das sub-classes...
   */
  protected void preExec() {}
 

  
  private final void receiveResponse(String srsp) throws Exception {
    // The first character selects the layout. '0' means a positive reply, parsed into the
    // subclass's response. Any other character is parsed as a negative reply. An empty reply
    // throws here and reaches the error page through exec.
    switch (srsp.charAt(0)) {
      case '0' :
        mrsp.setBuffer(srsp);
        info(mrsp);
        boolean filter = Boolean.parseBoolean(_svtReq.getParameter("FILTER"));
        _svtReq.setAttribute("URL", getRequestURL());
        // Link back to this same query, keeping the transaction, the request fields and the filter
        // flag, so the page can refresh itself.
        _svtReq.setAttribute("RURL", getRequestURL() +"?TRN="
            + mreq.TRN.toGui() + SVTHtml.hRefMsg(mreq) +
            (filter ? "&FILTER=true" : ""));
        _svtReq.setAttribute(mrsp.getName(), mrsp);
        _svtReq.setAttribute(mreq.getName(), mreq);
        // Lista de sessões: etiqueta do sistema e ordenação.
        if (mrsp instanceof MonResponseList) {
          if (filter) _svtReq.setAttribute("FILTER", "true");
          this.formatLabel((MonResponseList) mrsp);
        }
        // Formatação das operações permitidas em 'Sessions'
        if (mrsp instanceof MonResponseSession) {
          this.formatOperAutorizadas((MonResponseSession) mrsp);
        }
        // Formatação das operações permitidas em 'ILT'
        if (mrsp instanceof MonResponseILT) {
          this.formatOperAutorizadas((MonResponseILT) mrsp);
        }
        forwardToJsp(jsprsp);
        break;
      // NOK: reencaminha para jsp de erro...
      default:
        // Replaces the response object so the error text is read with the negative layout.
        mrsp = new MonNegativeResponse();
        mrsp.setBuffer(srsp);
        erro(mrsp);
        forwardToErrorJsp(((MonNegativeResponse)mrsp).MONERRMSG.toGui());
    }
  } 
  
 
  
  /** Formatação dos nomes e ordenação das sessões. */
  private void formatLabel(MonResponseList mrl) throws Exception {
    String label= "";
    // Values other than 1 to 4 leave LABEL empty.
    switch (mrl.SYS.getInt()) {
      // casos já identificados
      case 1: label = "Desenvolvimento"; break;
      case 2: label = "Certifica\u00e7\u00e3o"; break;
      case 3: label = "Pr\u00e9 Produ\u00e7\u00e3o"; break;
      case 4: label = "Produ\u00e7\u00e3o"; break;
      // caso não identificados
      default:
    }
    _svtReq.setAttribute("LABEL", label);
    // Ordena as sessões pela designação
    int nm = mrl.MONSES.getNumOcorrencias();
    // Zero or one session needs no ordering.
    if (nm < 2) return;
    // Each occurrence is copied to its own buffer so it can be reordered without overwriting the
    // reply.
    Vector v = new Vector();
    for (int ocr = 0; ocr < nm; ocr++) {
      mrl.MONSES.setOcorrencia(ocr);
      v.add(mrl.MONSES.cloneBuffer());
    }
    MonSession m1 = new MonSession();
    MonSession m2 = new MonSession();
    // Exchange sort by designation. There are at most 50 occurrences, so the quadratic cost stays
    // small.
    for(int i = 0; i < nm-1; i++) {
      for(int j = i+1; j < nm; j++) {
        // Both sides are reloaded on every step because a swap changes the element at i.
        m1.setBuffer((byte[])v.elementAt(i), 0);
        m2.setBuffer((byte[])v.elementAt(j), 0);
        if (switchElement(m1.SESDGN, m2.SESDGN)) {
          // Copy of the element at i, taken before that slot is overwritten.
          byte[] aux = m1.cloneBuffer();
          v.setElementAt(m2.cloneBuffer(), i);
          v.setElementAt(aux, j);
        }
      }
    }
    // Writes the ordered occurrences back over the reply buffer, one occurrence length each, so
    // the page sees the sorted list.
    for(int i = 0; i< nm; i++) {
      mrl.MONSES.setOcorrencia(i);
      m1.setBuffer((byte[])v.elementAt(i), 0);
      System.arraycopy(m1.getBuffer(), m1.getOffset(), 
        mrl.MONSES.getBuffer(), mrl.MONSES.getOffset(), 
        m1.getLength());
    }
  }
  
  /** Indica se a primeira designação deve ficar depois da segunda. */
  private boolean switchElement(DdFieldBase sesdgn1, DdFieldBase sesdgn2) {
    // Compares raw bytes one by one. Bytes are signed, so values above 127 become chars above
    // 0xFF00 and sort after all ASCII. Upper case sorts before lower case. Both arguments are
    // SESDGN fields of equal length.
    int pos1 = sesdgn1.getOffset();
    int pos2 = sesdgn2.getOffset();
    for ( ; pos1 < sesdgn1.getOffset() + sesdgn1.getLength()
        || pos2 < sesdgn2.getOffset() + sesdgn2.getLength(); pos1++, pos2++) {
      char c1 = (char)sesdgn1.getBuffer()[pos1];
      char c2 = (char)sesdgn2.getBuffer()[pos2];
      if (c1 != c2) return c1 > c2;
    }
    // Equal designations are not swapped.
    return false;
  }
  
  
  /** Devolve a lista das operações autorizadas em ILT.<p>
  * Decisão sobre o recebimento de mensagem que deve obedecer aos 
  * critérios utilizados na criação do menu visualizado no interface
  * do monitor para Windows.
  * @param rsp a resposta da monitorização.
  */
  private void formatOperAutorizadas(final MonResponseILT rsp) {  
    // Only REFRESH and RESETILT are set here. Other positions keep what the array already held.
    sesOperAutorizadas[NDX_REFRESH] = ENABLED; // Actualização do ILT (sempre possível)
    if (PRT_SES_EMI == rsp.SESDTL.SESTYP.getInt()) { // sessão virtual
      if (rsp.ILTDTL.ILTMSG.toGui().length() < 1) {
        /* ILT v/ sem mensagens é nPossivel */
        sesOperAutorizadas[NDX_RESETILT] = DISABLED; // Visualização das mensagens em ILT
      } else {
        /* decisão com base no tipo de mensagem */
        byte[] buf = rsp.ILTDTL.ILTDTL.ILTHDR.getBuffer();
        // The message type is two digits at byte 24 of the 36-byte header (16 + 8). A non-numeric
        // value throws NumberFormatException and ends on the error page.
        int ofs = rsp.ILTDTL.ILTDTL.ILTHDR.getOffset() + 16 + 8;
        int tipmsg = Integer.parseInt(new String(buf, ofs, 2));
        if (   _PRT_DADOS_REPT != tipmsg  // SIBS Status
            && _PRT_DADOS_ORIG != tipmsg  // Recebido Conf. Login
            && _PRT_DADOS_RESP != tipmsg) // Enviado  Conf. Login
          sesOperAutorizadas[NDX_RESETILT] = DISABLED; // Visualização das mensagens em ILT
        else
          sesOperAutorizadas[NDX_RESETILT] = ENABLED; // Visualização das mensagens em ILT
      }
    } else {
      /* ILT de sessão não virtual: visualização não permitida */
      sesOperAutorizadas[NDX_RESETILT] = DISABLED; // Visualização das mensagens em ILT
    }
    _svtReq.setAttribute("OPERACOES", new String(sesOperAutorizadas));
  }
   
  
  /** Definição de permissões para as operações de sessão.
   * Decisão sobre o recebimento de mensagem que deve obedecer aos 
   * critérios utilizados na criação do menu visualizado no interface
   * do monitor para Windows.
   * @param rsp a resposta da monitorização.
   */
  private void formatOperAutorizadas(final MonResponseSession rsp) {
    sesOperAutorizadas[NDX_ECHOTEST] = ENABLED; // Actualização do estado temporal (sempre possível)
    // Only a connected transport allows session and protocol operations. Otherwise everything
    // except CONNECT and REFRESH is disabled.
    if (PRT_SES_CONNECTED == rsp.SESDTL.SESMSG.NSESTRP.getInt()) {
      /* sessão não fim/virtual => permitido consultar estados virtual/temporal */
      /* Visualização do estado da sessão */
      switch (rsp.SESDTL.SESMSG.NSESSTA.getInt()) {
        case _PRT_SESS_CLOSED: // acto pendente
        case _PRT_SESS_WROPEN: // activa
          sesOperAutorizadas[NDX_OPENSESS] = ENABLED;
          sesOperAutorizadas[NDX_CLOSESES] = DISABLED;
          break;
        case _PRT_SESS_OPEN: // cancelada
        case _PRT_SESS_WRCLOS: // temporariamente excluída
          sesOperAutorizadas[NDX_OPENSESS] = DISABLED;
          sesOperAutorizadas[NDX_CLOSESES] = ENABLED;
          break;
        case _PRT_SESS_CLOPND: // espera regularizacão
          sesOperAutorizadas[NDX_OPENSESS] = ENABLED;
          sesOperAutorizadas[NDX_CLOSESES] = ENABLED;
        // Unlisted states leave OPENSESS and CLOSESES as an earlier call on this instance set
        // them.
        default:
          /* nPossivel => não é permitido consultar estado sessão real */
      }
      /* Visualização do estado de controlo do seu protocolo */ {
        if (PRT_SES_EMI == rsp.SESDTL.SESMSG.SESTYP.getInt()) {
          /* sessão virtual => não permitido consultar estado protocolo */
          sesOperAutorizadas[NDX_STARTTRF] = DISABLED; 
          sesOperAutorizadas[NDX_STOPTRAF] = DISABLED;
        } else {
          /* Visualização do estado de controlo do seu protocolo */
          switch (rsp.SESDTL.SESMSG.NSESTRF.getInt()) {
            case _PRT_TRAF_SUSP: // normal
            case _PRT_TRAF_WRSTRT: // bloqueada
              sesOperAutorizadas[NDX_STARTTRF] = ENABLED;
              sesOperAutorizadas[NDX_STOPTRAF] = DISABLED;
              break;
            case _PRT_TRAF_ACTIVE: // continuar após anomalia protocolo
            case _PRT_TRAF_WRSTOP: // anomalia durante reposição
              sesOperAutorizadas[NDX_STARTTRF] = DISABLED;
              sesOperAutorizadas[NDX_STOPTRAF] = ENABLED;
              break;
            // Unlisted protocol states leave STARTTRF and STOPTRAF unchanged.
            default:
              /* nPossivel => não é permitido consultar estado protocolo */
          }
        }
      }
      /* ILT virtual sempre 'off' por ser um caso 'virtual' */
      sesOperAutorizadas[NDX_CONNECT] = DISABLED; 
      /* Visualização do estado desbloqueada */
      sesOperAutorizadas[NDX_DCONNECT] = ENABLED; 
    } else {
      /* sessão fim/virtual => não é possivel consultar estados */
      sesOperAutorizadas[NDX_ECHOTEST] = DISABLED; 
      sesOperAutorizadas[NDX_OPENSESS] = DISABLED; 
      sesOperAutorizadas[NDX_CLOSESES] = DISABLED; 
      sesOperAutorizadas[NDX_STARTTRF] = DISABLED; 
      sesOperAutorizadas[NDX_STOPTRAF] = DISABLED; 
      /* ILT virtual sempre 'off' por ser um caso 'virtual' */
      sesOperAutorizadas[NDX_CONNECT] = ENABLED; 
      /* Visualização do estado desbloqueada */
      sesOperAutorizadas[NDX_DCONNECT] = DISABLED; 
    }
    sesOperAutorizadas[NDX_REFRESH] = ENABLED; // Actualização do ILT (sempre possível)
    _svtReq.setAttribute("OPERACOES", new String(sesOperAutorizadas));
  }

  
  private void forwardToErrorJsp(String srsp) throws Exception {
    // The default link sends the browser back one page.
    this.forwardToErrorJsp(srsp, "javascript:window.history.back(1);");
  }
  private void forwardToErrorJsp(String errorMessage, String errorLink) 
      throws Exception {
    _svtReq.setAttribute("ErrorMessage", errorMessage);
    _svtReq.setAttribute("ErrorLink", errorLink);
    erro("ErrorMessage:["+ errorMessage +"] ErrorLink:["+ errorLink +"]");
    forwardToJsp("error.jsp");
  }
  protected void forwardToJsp(String filename) throws Exception {
    _svtReq.setAttribute("MENU", "menu.jsp");
    // Every page is rendered inside index.jsp, with the body taken from the prt folder.
    _svtReq.setAttribute("BODY", "prt/"+ filename);
    _svtReq.setAttribute("GWN"  , mreq.GWN.toGui());
    _svtReq.setAttribute("GWP"  , mreq.GWP.toGui());
    this.forwardToJspPage("index.jsp");
  }
  private void forwardToJspPage(String filename) throws Exception {
    RequestDispatcher d = _svtCfg.getServletContext().
        getRequestDispatcher("/"+ filename);
    d.forward(_svtReq, _svtRsp);
    // Set only after forward returns. If forward throws, exec still tries the error page.
    responseFlushed = true;
  }

  
}
