/*
 * Shared constants for the protocol: message-type codes and their printable labels, session and
 * traffic state values with their labels, header offsets, client request flags and configuration
 * key names. Classes that implement or reference this interface read these values directly, so
 * each number here is part of the wire or state format they agree on.
 */
package sibs.deswin.prt;

/**
  * <p>Title: IPrtConstantes</p>
  * <p>Description: Constantes do protocolo.</p>
  */
public interface IPrtConstantes
{
// versao
public static final        String _PRT_VERSION = "SIBS - PrtServer 3.5.build-015 - 2010/10/21 - DB2";
// dados originais / repeticoes / respostas / notificacoes
public static final        int    _PRT_DADOS_ORIG = 0x01;  // exclusivo MCP Data
public static final        int    _PRT_DADOS_REPT = 0x02;  // exclusivo MCP Data
public static final        int    _PRT_DADOS_RESP = 0x00;  // os dois
public static final        int    _PRT_DADOS_NOTF = 0x07;  // notificao Data
public static final        int    _PRT_CONFR_NOTF = 0x06;  // CN Data
/**
 * From here on the control codes come in pairs: the request sent from home ends in hex digit 1 and
 * its reply from away is that value minus one, e.g. open session 0x11 is answered by 0x10; reset
 * follows the same rule with 0x05 and 0x04.
 */
public static final        int    _PRT_OPEN_SESS = 0x11;   // OS home
public static final        int    _PRT_ROPEN_SESS = 0x10;  // ROS away
public static final        int    _PRT_CLOSE_SESS = 0x21;   // CS home
public static final        int    _PRT_RCLOS_SESS = 0x20;  // RCS away
public static final        int    _PRT_STOP_TRAF = 0x31;    // PT home
public static final        int    _PRT_RSTOP_TRAF = 0x30;  // PRT away
public static final        int    _PRT_START_TRAF = 0x41;  // AT home
public static final        int    _PRT_RSTRT_TRAF = 0x40;  // ART away
public static final        int    _PRT_ECHO_TEST = 0x51;  // ET home
public static final        int    _PRT_RECHO_TEST = 0x50;  // RET away
public static final        int    _PRT_RESET_SILT = 0x05;   // RS home
public static final        int    _PRT_RRSET_SILT = 0x04;  // RRS away
public static final        int    _PRT_REQT_CLOS = 0x71;
public static final        int    _PRT_RRQT_CLOS = 0x70;
// sessao
public static final        int    _PRT_SESS_CLOSED =  0x00;
/**
 * Session states with _PRT_SESS_CLOSED above: each waiting state sits one step past a stable state
 * (closed 0x00 to waiting-open 0x01, open 0x10 to waiting-close 0x11, then 0x12), and each has a
 * label below, such as _SES_WROPEN for 0x01.
 */
public static final        int    _PRT_SESS_WROPEN =  0x01;
public static final        int    _PRT_SESS_OPEN =    0x10;
public static final        int    _PRT_SESS_WRCLOS =  0x11;
public static final        int    _PRT_SESS_CLOPND =  0x12;
// trafego
public static final        int    _PRT_TRAF_SUSP = 0x00;
/**
 * Traffic states reuse the session numbering: suspended 0x00, waiting restart 0x01, active 0x10,
 * waiting stop 0x11, labelled by the _TRF_ strings below.
 */
public static final        int    _PRT_TRAF_WRSTRT = 0x01;
public static final        int    _PRT_TRAF_ACTIVE = 0x10;
public static final        int    _PRT_TRAF_WRSTOP = 0x11;
// dados operacionais
public static final        int    _MAXUSERMSG = 2048;
public static final        int    _NPAINVALIDO = 1;
public static final        int    _NOILTAVAILABLE = 2;
// comprimento offsets
          static final        int    _NDX_TIPMSG   =    8;
          /**
           * Byte offsets into a message header: type at 8, ILT number at 9, sequence number at 10,
           * with the gap up to the header size of 12 leaving two bytes for the sequence. Interface
           * fields are implicitly public static final, so leaving out public does not narrow
           * access.
           */
          static final        int    _NDX_NUMILT =    9;
          static final        int    _NDX_NUMSEQ =   10;
          static final        int    _NDX_HDRSZE =   12;
// flags do pedido do cliente
public static final        int    _EMI_PED_RECUPER = 0x01;
/**
 * The request flags are distinct single bits (0x01, 0x02, 0x04), so several can be combined with
 * bitwise OR and tested one by one with AND.
 */
public static final        int    _EMI_PED_ACKNOLG = 0x02;
public static final        int    _EMI_PED_NACKERR = 0x04;
// tokens
public static final        String _CFG_MAXILT = "maxilts";
/**
 * Configuration key names; the string values, not the constant names, are what a configuration
 * source has to contain.
 */
public static final        String _CFG_SESTYP = "sestype";
public static final        String _CFG_APLDTA = "apldata";
public static final        String _CFG_SNDHDR = "sendhdr";
public static final        String _CFG_DBCFG =  "dbcfg";
/**
 * Printable labels named to pair with the message-type codes above, e.g. _OPEN_SES with 0x11 and
 * _ROPN_SES with 0x10; _UNKN_UKN stands for a code that has no label.
 */
public static final        String _MSGD_RSP = "MSGD.RSP";
public static final        String _MSGD_PED = "MSGD.PED";
public static final        String _MSGD_REP = "MSGD.REP";
public static final        String _OPEN_SES = "OPEN-SES";
public static final        String _ROPN_SES = "ROPN-SES";
public static final        String _CLOS_SES = "CLOS-SES";
public static final        String _RCLO_SES = "RCLO-SES";
public static final        String _STOP_TRF = "STOP-TRF";
public static final        String _RSTP_TRF = "RSTP-TRF";
public static final        String _STRT_TRF = "STRT-TRF";
public static final        String _RSTR_TRF = "RSTR-TRF";
public static final        String _ECHO_TST = "ECHO-TST";
public static final        String _RECH_TST = "RECH-TST";
public static final        String _RSET_ILT = "RSET-ILT";
public static final        String _RRST_ILT = "RRST-ILT";
public static final        String _REQT_CLS = "REQT-CLS";
public static final        String _RRQT_CLS = "RRQT-CLS";
public static final        String _UNKN_UKN = "UNKN-UKN";
/**
 * Session state labels in the same order as the session state values: CLOSED, WROPN, OPENED,
 * WRCLO, CLOSPD.
 */
public static final        String _SES_CLOS = "CLOSED";
public static final        String _SES_WROPEN = "WROPN";
public static final        String _SES_OPEN = "OPENED";
public static final        String _SES_WRCLOS = "WRCLO";
public static final        String _SES_CLOPND = "CLOSPD";
public static final        String _TRF_INACTV = "INACTIVE";
public static final        String _TRF_WRSTRT = "W-RSTART";
public static final        String _TRF_ACTIVE = "ACTIVE";
public static final        String _TRF_WRSTOP = "W-RSTOP";
/**
 * The client request header is six bytes; _OFS_KPM is an offset of 4 used in the sum at the end.
 */
public static final        int    _CLTREQ_HDRSZE =  6;
public static final        int    _OFS_KPM =  4;
          /**
           * Three distinct values, 0, 1 and 2, named for a normal message, a start-traffic message
           * and a close-session message.
           */
          static final        int   _REC_MSG_NORMAL = 0;
          static final        int   _REC_MSG_STRT_TRF = 1;
          static final        int   _REC_MSG_CLOS_SES = 2;
          /**
           * Evaluated at compile time as 4 + 12 = 16, the offset just past a 12-byte header that
           * begins at offset 4.
           */
          static final        int    _OFS_KPM_PLUS_HDRSZE = _OFS_KPM+_NDX_HDRSZE;
}
