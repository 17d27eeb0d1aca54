/*
 * Copies a protocol session's state and its ILTs' kept message data into monitor message fields,
 * and turns monitor command strings into session or ILT actions. Every method is static and keeps
 * no state; the caller supplies both the source object and the target monitor record. Each session
 * state is written as a number and as a text code, and unknown values leave the text code blank.
 * Data taken from an ILT keep buffer is converted from EBCDIC to ASCII when its first byte is not
 * an ASCII letter or digit.
 */
package sibs.deswin.prt.mon;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.strutil.StrUtil;
import sibs.deswin.lib.util.AscEbc;
import sibs.deswin.prt.IPrtConstantes;
import sibs.deswin.prt.PrtIlt;
import sibs.deswin.prt.PrtIltEmissor;
import sibs.deswin.prt.PrtSessao;
import sibs.deswin.prt.PrtUtil;
import sibs.deswin.prt.mon.msg.MonILT;
import sibs.deswin.prt.mon.msg.MonSession;

public class PrtMonSessao implements IPrtConstantes {

  /**
   * Fills mses from pses; each state goes into an N-prefixed numeric field and a matching text
   * field.
   */
  public static void monSesInfo(PrtSessao pses, MonSession mses) throws Exception {
    mses.SESIDT.set(pses.getName());
    mses.SESDGN.set(pses.getDesignation());
    if(pses.isEmissor())
      mses.SESTYP.set(IPrtMonConstantes.PRT_SES_EMI);
    else
      mses.SESTYP.set(IPrtMonConstantes.PRT_SES_REC);
    // get header without the '.' separators
    byte[] hdr = pses.getHeader().getBytes();
    // Rebuilds the header with every dot dropped, so a header "A.B.C" is stored as "ABC".
    String shd = "";
    for(int i = 0; i < hdr.length; i++)
      if(hdr[i] != '.')
        shd += (char)hdr[i];
    mses.SESHDR.set(shd);
    int aux = pses.getEstadoSessao(); mses.NSESSTA.set(aux);
    switch(aux) {
      case _PRT_SESS_CLOSED : mses.SESSTA.set(_SES_CLOS);
      break;
      case _PRT_SESS_OPEN : mses.SESSTA.set(_SES_OPEN);
      break;
      case _PRT_SESS_WRCLOS : mses.SESSTA.set(_SES_WRCLOS);
      break;
      case _PRT_SESS_WROPEN : mses.SESSTA.set(_SES_WROPEN);
      break;
      case _PRT_SESS_CLOPND : mses.SESSTA.set(_SES_CLOPND);
      break;
      // An unknown session state still sets NSESSTA to the raw value, but SESSTA is filled with
      // spaces.
      default : mses.SESSTA.setAllBytes(0x20);
    }
    aux = pses.getEstadoTrafego(); mses.NSESTRF.set(aux);
    switch(aux) {
      case _PRT_TRAF_SUSP : mses.SESTRF.set(_TRF_INACTV);
      break;

      case _PRT_TRAF_ACTIVE : mses.SESTRF.set(_TRF_ACTIVE);
      break;
      case _PRT_TRAF_WRSTRT : mses.SESTRF.set(_TRF_WRSTRT);
      break;
      case _PRT_TRAF_WRSTOP : mses.SESTRF.set(_TRF_WRSTOP);
      break;
      default : mses.SESTRF.setAllBytes(0x20);
    }
    // The connection status follows only whether the session is writable.
    if(pses.isWritable()) {
      mses.NSESTRP.set(IPrtMonConstantes.PRT_SES_CONNECTED);
      mses.SESTRP.set("CONNECT");
    }
    else {
      mses.NSESTRP.set(IPrtMonConstantes.PRT_SES_DISCONNECTED);
      mses.SESTRP.set("DCONNECT");
    }
    mses.SESNLT.set(String.valueOf(pses.getNumILTS()));
    mses.SESFRENLT.set(pses.getNumFreeILTS());
    mses.SESRTYNLT.set(pses.getNumRetryILTS());
  }

  public static void monILTInfo(PrtIlt pilt, MonILT milt) {
    milt.ILTNUM.set(pilt.getNumIlt());
    milt.ILTSEQ.set(pilt.getNumSeq());
    milt.ILTRTY.set(pilt.getReqRetryCount());
    milt.ILTTSP.set(pilt.getReqTimeStamp());
    milt.ILTHDR.set(StrUtil.unPack(pilt.getBufKeep(), _OFS_KPM, _NDX_HDRSZE));
    byte[] buf = new byte[4];
    // Takes the 4 bytes that follow the header in the keep buffer, and only the first byte decides
    // whether they are converted.
    System.arraycopy(pilt.getBufKeep(), _OFS_KPM_PLUS_HDRSZE, buf, 0, 4);
    if(isEbc(buf[0]))  // if ebcdic convert to ascii
      AscEbc.toAsc(buf, 0, 4);
    milt.ILTMGA.set(buf);
    milt.ILTCMD.set(PrtUtil.getMessageName(pilt.getBufKeep()[12]));
    milt.ILTMGL.set(pilt.getLgtKeep());
  }

  public static void comandoMonitor(PrtSessao pses, String pcmd) throws Exception {
    pcmd = pcmd.toUpperCase();
    // Only the first three letters are checked, in any case, so "open" and "OPENX" both open the
    // session; a command matching no prefix does nothing.
    if(pcmd.startsWith("OPE"))
      pses.openSession();
    else if(pcmd.startsWith("CLO"))
      pses.closeSession();
    else if(pcmd.startsWith("STA"))
      pses.startTrafic();
    else if(pcmd.startsWith("STO"))
      pses.stopTrafic();
    else if(pcmd.startsWith("ECH"))
      pses.echoTeste();
    else if(pcmd.startsWith("CON"))
      pses.connect();
    else if(pcmd.startsWith("DIS"))
      pses.disconnect();
  }

  public static void monILTDetail(PrtIlt pilt, DdFieldBase iltmsg, String pcmd) throws Exception {
    pcmd = pcmd.toUpperCase();
    if(pcmd.startsWith("MSG")) {
      // The payload length is the kept length minus the header-end offset, so nothing is copied
      // when there is no payload. The target buffer must hold dtaLgt bytes from ofs.
      int dtaLgt = pilt.getLgtKeep() - _OFS_KPM_PLUS_HDRSZE;
      if(dtaLgt > 0) {
        byte[] buffer = iltmsg.getBuffer();
        int ofs = iltmsg.getOffset();
        System.arraycopy(pilt.getBufKeep(), _OFS_KPM_PLUS_HDRSZE, buffer, ofs, dtaLgt);
        if(isEbc(buffer[ofs]))    // if ebcdic convert to ascii
          AscEbc.toAsc(buffer, ofs, dtaLgt);
      }
    }

    // pilt must be a PrtIltEmissor here, or the cast throws ClassCastException.
    if(pcmd.startsWith("RES"))
      ((PrtIltEmissor)pilt).resetByMonitor();
  }

  /**
   * Any byte outside ASCII A-Z, 0-9 and a-z counts as EBCDIC. EBCDIC letters and digits are 0x81
   * or above, which are negative as Java bytes, so they return true. An ASCII space or punctuation
   * mark also returns true.
   */
  private static final boolean isEbc(final byte b) {
    if(b >= 0x41 && b <= 0x5A) // A-Z
      return false;
    if(b >= 0x30 && b <= 0x39) // 0-9
      return false;
    if(b >= 0x61 && b <= 0x7A) // a-z
      return false;
    return true;
  }
}
