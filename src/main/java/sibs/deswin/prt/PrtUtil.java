/*
 * Turns PRT message header bytes into log text. getMessageName maps a message type code to its
 * name constant. The other methods read the ILT byte and a two-byte sequence number at fixed
 * header offsets within buf starting at ofs.
 */
package sibs.deswin.prt;

import sibs.deswin.lib.util.ILogStream;

/**
 * Utilitarios para nomes e registo de mensagens PRT.
 */
public class PrtUtil implements IPrtConstantes {

   private PrtUtil() {
   }

   /**
    * Codes without a case map to _UNKN_UKN, so the result is never null.
    */
   public static String getMessageName(int code) {

       String txtTipMsg = null;
       switch (code) {
       	case _PRT_DADOS_RESP: 	txtTipMsg = _MSGD_RSP; break;
       	case _PRT_DADOS_REPT: 	txtTipMsg = _MSGD_REP; break;
       	case _PRT_DADOS_ORIG: 	txtTipMsg = _MSGD_PED; break;
       	case _PRT_OPEN_SESS: 	txtTipMsg = _OPEN_SES; break;
       	case _PRT_CLOSE_SESS: 	txtTipMsg = _CLOS_SES; break;
       	case _PRT_RESET_SILT: 	txtTipMsg = _RSET_ILT; break;
       	case _PRT_RRSET_SILT: 	txtTipMsg = _RRST_ILT; break;
       	case _PRT_RCLOS_SESS: 	txtTipMsg = _RCLO_SES; break;
       	case _PRT_ROPEN_SESS: 	txtTipMsg = _ROPN_SES; break;
       	case _PRT_RSTOP_TRAF: 	txtTipMsg = _RSTP_TRF; break;
       	case _PRT_RSTRT_TRAF: 	txtTipMsg = _RSTR_TRF; break;
       	case _PRT_START_TRAF: 	txtTipMsg = _STRT_TRF; break;
       	case _PRT_STOP_TRAF: 	txtTipMsg = _STOP_TRF; break;
       	case _PRT_RECHO_TEST: 	txtTipMsg = _RECH_TST; break;
       	case _PRT_ECHO_TEST: 	txtTipMsg = _ECHO_TST; break;
       	case _PRT_RRQT_CLOS: 	txtTipMsg = _RRQT_CLS; break;
       	case _PRT_REQT_CLOS: 	txtTipMsg = _REQT_CLS; break;
       	default  : 	txtTipMsg = _UNKN_UKN; break;
       }
       return txtTipMsg;
   }

   /**
    * The sequence is read big-endian and unsigned: bytes 0x01,0x02 give 258, and masking with 0xff
    * turns 0xFF,0xFF into 65535 rather than a negative value. The ILT byte is appended signed, so
    * 0x80 prints as -128.
    */
   public static String getToken(String fnc,byte[]buf,int ofs) {
       StringBuffer sbf=new StringBuffer(fnc);
       sbf.append(":ILT=");
       sbf.append(buf[ofs+_NDX_NUMILT]);
       sbf.append(":SEQ=");
       sbf.append((buf[ofs+_NDX_NUMSEQ]&0x0ff)*256+(buf[ofs+_NDX_NUMSEQ+1]&0x0ff));
       return sbf.toString();
   }

   /**
    * The type byte is widened as a signed value before lookup. The label is followed by a hex dump
    * of lgt bytes from ofs.
    */
   public static void logSRV(ILogStream log,String fnc,byte[]buf,int ofs,int lgt) {
       StringBuffer sbf=new StringBuffer(fnc);
       sbf.append(getMessageName(buf[ofs+_NDX_TIPMSG]));
       sbf.append(":ILT=");
       sbf.append(buf[ofs+_NDX_NUMILT]);
       sbf.append(":SEQ=");
       sbf.append((buf[ofs+_NDX_NUMSEQ]&0x0ff)*256+(buf[ofs+_NDX_NUMSEQ+1]&0x0ff));
       log.infoHexa(sbf.toString(),buf,ofs,lgt);
   }

   /**
    * Same layout as logSRV but without the message name and without a colon after fnc.
    */
   public static void logCLTReceptor(ILogStream log,String fnc,byte[]buf,int ofs,int lgt) {
       StringBuffer sbf=new StringBuffer(fnc);
       sbf.append("ILT=");
       sbf.append(buf[ofs+_NDX_NUMILT]);
       sbf.append(":SEQ=");
       sbf.append((buf[ofs+_NDX_NUMSEQ]&0x0ff)*256+(buf[ofs+_NDX_NUMSEQ+1]&0x0ff));
       log.infoHexa(sbf.toString(),buf,ofs,lgt);
   }

   /**
    * Writes only the header text line, with no hex dump of the buffer.
    */
   public static void logRESET(ILogStream log,String fnc,byte[]buf,int ofs,int lgt) {
       StringBuffer sbf=new StringBuffer(fnc);
       sbf.append("ILT=");
       sbf.append(buf[ofs+_NDX_NUMILT]);
       sbf.append(":SEQ=");
       sbf.append((buf[ofs+_NDX_NUMSEQ]&0x0ff)*256+(buf[ofs+_NDX_NUMSEQ+1]&0x0ff));
       log.info(sbf.toString());
   }

}
