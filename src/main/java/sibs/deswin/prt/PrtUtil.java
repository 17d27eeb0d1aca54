package sibs.deswin.prt;

import sibs.deswin.lib.util.ILogStream;

/**
 * Utilitarios para nomes e registo de mensagens PRT.
 */
public class PrtUtil implements IPrtConstantes {

   private PrtUtil() {
   }

   public static String getMessageName(int code) {

       String txtTipMsg = null;
       switch (code) {
       	case 0   : 	txtTipMsg = "MSGD.RSP"; break;
       	case 2   : 	txtTipMsg = "MSGD.REP"; break;
       	case 1   : 	txtTipMsg = "MSGD.PED"; break;
       	case 17  : 	txtTipMsg = "OPEN-SES"; break;
       	case 33  : 	txtTipMsg = "CLOS-SES"; break;
       	case 5   : 	txtTipMsg = "RSET-ILT"; break;
       	case 4   : 	txtTipMsg = "RRST-ILT"; break;
       	case 32  : 	txtTipMsg = "RCLO-SES"; break;
       	case 16  : 	txtTipMsg = "ROPN-SES"; break;
       	case 48  : 	txtTipMsg = "RSTP-TRF"; break;
       	case 64  : 	txtTipMsg = "RSTR-TRF"; break;
       	case 65  : 	txtTipMsg = "STRT-TRF"; break;
       	case 49  : 	txtTipMsg = "STOP-TRF"; break;
       	case 80  : 	txtTipMsg = "RECH-TST"; break;
       	case 81  : 	txtTipMsg = "ECHO-TST"; break;
       	case 112 : 	txtTipMsg = "RRQT-CLS"; break;
       	case 113 : 	txtTipMsg = "REQT-CLS"; break;
       	default  : 	txtTipMsg = "UNKN-UKN"; break;
       }
       return txtTipMsg;
   }

   public static String getToken(String fnc,byte[]buf,int ofs) {
       StringBuffer sbf=new StringBuffer(fnc);
       sbf.append(":ILT=");
       sbf.append(buf[ofs+9]);
       sbf.append(":SEQ=");
       sbf.append((buf[ofs+10]&0x0ff)*256+(buf[ofs+10+1]&0x0ff));
       return sbf.toString();
   }

   public static void logSRV(ILogStream log,String fnc,byte[]buf,int ofs,int lgt) {
       StringBuffer sbf=new StringBuffer(fnc);
       sbf.append(getMessageName(buf[ofs+8]));
       sbf.append(":ILT=");
       sbf.append(buf[ofs+9]);
       sbf.append(":SEQ=");
       sbf.append((buf[ofs+10]&0x0ff)*256+(buf[ofs+10+1]&0x0ff));
       log.infoHexa(sbf.toString(),buf,ofs,lgt);
   }

   public static void logCLTReceptor(ILogStream log,String fnc,byte[]buf,int ofs,int lgt) {
       StringBuffer sbf=new StringBuffer(fnc);
       sbf.append("ILT=");
       sbf.append(buf[ofs+9]);
       sbf.append(":SEQ=");
       sbf.append((buf[ofs+10]&0x0ff)*256+(buf[ofs+10+1]&0x0ff));
       log.infoHexa(sbf.toString(),buf,ofs,lgt);
   }

   public static void logRESET(ILogStream log,String fnc,byte[]buf,int ofs,int lgt) {
       StringBuffer sbf=new StringBuffer(fnc);
       sbf.append("ILT=");
       sbf.append(buf[ofs+9]);
       sbf.append(":SEQ=");
       sbf.append((buf[ofs+10]&0x0ff)*256+(buf[ofs+10+1]&0x0ff));
       log.info(sbf.toString());
   }

}
