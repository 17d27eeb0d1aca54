/*
 * Serves monitor requests: exec parses the request properties, then lists every session, details
 * one session's ILTs, or runs a command on one session and returns a summary, and finally calls
 * stop. The nested helper builds the replies as &-separated key=value text from session and ILT
 * state. main is a command-line client that passes the session name and command as parameters and
 * prints the reply with every & turned into a space.
 */
package sibs.deswin.prt;

import java.util.Enumeration;
import java.util.Properties;

import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.strutil.StrUtil;
import sibs.deswin.lib.util.Property;
import sibs.deswin.server.sas.PersDispatcher;
import sibs.deswin.server.sas.SasParser;

/**
 * Gateway para Monitor 
 * Permite controlar a sessao
 */
public class PrtMonGateway extends PersDispatcher{

	public void exec(SocketIO psio,ByteBuffer bb) throws Exception{
		// An empty string is written before any reply.
		psio.write("");
		Properties req = SasParser.getProperties(bb.getBuffer(),bb.getOffset(),bb.getLength());
        String sesIDT = (String)req.get("PRTSES");
		// Without PRTSES every session is listed; an unknown session name gets no further reply.
		if(null == sesIDT)
			listAllSessions(psio);
		else {
			PrtSessao ses = PrtSessionContainer.getSessao(sesIDT);	
			if(null != ses) {
				String cmd    = (String)req.get("SESCMD");
				if (null == cmd) {
					showSession(psio,ses);
				} else {
					cmdSession(psio, ses, cmd); 
				}
			}
		}
		stop();
	}

	public void dspMessage(SocketIO psio,ByteBuffer pbb){
	}
	
	public void config(Property ppy){
	}
	
	/**
	 * Lista Todas as sessoes e o respectivo estado
	 */
	private void listAllSessions(SocketIO psio) throws Exception{
		// Session entries are joined with &, each carrying full ILT detail.
		Enumeration e = PrtSessionContainer.getSessoes();
		StringBuffer sbf = new StringBuffer();				
		while(e.hasMoreElements()) {
			if(sbf.length() > 0) sbf.append("&");
			sbf.append(PrtMonSessao.monSesDetail((PrtSessao)e.nextElement()));
		}
		psio.write(sbf.toString());
	}
	
	/**
	 *	Detalha as ILTs da Sessao PRTSES
	 */
	private void showSession(SocketIO psio,PrtSessao pSES) throws Exception{
		PrtMonSessao.monSesDetail(pSES,psio);
	}
	   
	/**
	 * Comando sobre sessao
	 */
	private void cmdSession(SocketIO psio, PrtSessao pSES,String pcmd) throws Exception{
		PrtMonSessao.comandoMonitor(pSES,pcmd);
		// The 2 s pause lets the command take effect before the ILT 0 summary is built.
		Thread.sleep(2000);
		PrtMonSessao.monSesInfo(pSES,psio);
	}
	
	/**
	 * Informacao sobre ligacao
	 */	
	private static class PrtMonSessao implements IPrtConstantes{
		
		/**
		 * Informacao generica sobre ligacao
		 */
		private static StringBuffer monSesGenInfo(PrtSessao pSES) throws Exception{
			StringBuffer sbf = new StringBuffer();				
			sbf.append("PRTSES=");
			sbf.append(pSES.getName());
			sbf.append("&HDR=");
			sbf.append(pSES.getHeader());			
			sbf.append("&STA=");
			// A state matching no case appends nothing after STA=, and the same holds for TRF
			// below.
			int aux =  pSES.getEstadoSessao();
			switch(aux) {
			case _PRT_SESS_CLOSED:
				sbf.append(_SES_CLOS);
				break;  
			case _PRT_SESS_OPEN:
				sbf.append(_SES_OPEN);				
				break; 
			case _PRT_SESS_WRCLOS:
				sbf.append(_SES_WRCLOS);
				break;
			case _PRT_SESS_WROPEN:
				sbf.append(_SES_WROPEN);
				break;
			case _PRT_SESS_CLOPND:
				sbf.append(_SES_CLOPND);
				break;				
			}
			sbf.append("&TRF=");
			aux =  pSES.getEstadoTrafego();
			switch(aux) {
			case _PRT_TRAF_SUSP:
				sbf.append(_TRF_INACTV);				
				break;
			case _PRT_TRAF_ACTIVE:
				sbf.append(_TRF_ACTIVE);				
				break;			
			case _PRT_TRAF_WRSTOP:
				sbf.append(_TRF_WRSTOP);
				break;
			case _PRT_TRAF_WRSTRT:
				sbf.append(_TRF_WRSTRT);
				break;
			}
			sbf.append("&TRP=");
			if (pSES.isWritable())
				sbf.append("CONN");
			else
				sbf.append("DISC");
			sbf.append("&ILTS=");
			sbf.append(String.valueOf(pSES.getNumILTS()));
			return (sbf);
		}
		
		/**
		 * Informacao SUMARIA sobre ligacao e ILT 0
		 */
		private static StringBuffer monSesInfo(PrtSessao pSES) throws Exception{
			StringBuffer sbf = new StringBuffer();				
			sbf.append(monSesGenInfo(pSES).toString());
			// The summary covers ILT 0 only, while monSesDetail walks ILTs 1 to getNumILTS
			// inclusive.
			sbf.append(monILTDetail(pSES.getIlt(0)).toString());
			return (sbf);
		}
		
		private static void monSesInfo(PrtSessao pSES,SocketIO monSIO) throws Exception{
			monSIO.write(monSesInfo(pSES).toString());
		}
		
		/**
		 * Informacao completa sobre ligacao
		 */
		private static StringBuffer monSesDetail(PrtSessao pSES) throws Exception{
			StringBuffer sbf = new StringBuffer();				
			sbf.append(monSesGenInfo(pSES).toString());
			int nilts = pSES.getNumILTS();
			for(int i = 1;i <= nilts;i++)
				sbf.append(monILTDetail(pSES.getIlt(i)));
			return (sbf);
		}
		
		private static void monSesDetail(PrtSessao pSES,SocketIO monSIO) throws Exception{
			monSIO.write(monSesDetail(pSES).toString());
		}
		
		private static void comandoMonitor(PrtSessao pSES,String pcmd) throws Exception{
			// Only the leading three letters count, in any case: "stop" becomes "STOP" and matches
			// STO; unmatched commands do nothing.
			pcmd = pcmd.toUpperCase();
			if(pcmd.startsWith("OPE"))
				pSES.openSession();
			else if(pcmd.startsWith("CLO"))
				pSES.closeSession();
			else if(pcmd.startsWith("STA"))
				pSES.startTrafic();		
			else if(pcmd.startsWith("STO"))
				pSES.stopTrafic();
			else if(pcmd.startsWith("ECH"))
				pSES.echoTeste();
			else if(pcmd.startsWith("CON"))
				pSES.connect();
			else if(pcmd.startsWith("DIS"))
				pSES.disconnect();
		}
		
		/**
		 * Informacao sobre o estado da ILT
		 */
		private static StringBuffer monILTInfo(PrtIlt pilt){
			StringBuffer sbf = new StringBuffer();				
			sbf.append("&ILT=");			
			sbf.append(String.valueOf(pilt.getNumIlt()));
			sbf.append("&MSQ=");			
			sbf.append(String.valueOf(pilt.getNumSeq()));
			sbf.append("&HDR=");			
			// The header bytes of the slot are appended through StrUtil.unPack, and CMD gives the
			// name of type byte 12.
			StrUtil.unPack(sbf,pilt.getBufKeep(),_OFS_KPM,_NDX_HDRSZE);
			sbf.append("&CMD=");			
			sbf.append(PrtUtil.getMessageName(pilt.getBufKeep()[12]));
			return (sbf);
		}
		
		/**
		 * Informacao Completa sobre o estado e Mensagem da ILT
		 */
		private static StringBuffer monILTDetail(PrtIlt pilt) throws Exception{
			StringBuffer sbf = monILTInfo(pilt);
			// Body length after prefix and header; an empty or header-only slot gives zero or
			// less, so MSG is left out.
			int	dtaLgt = pilt.getLgtKeep() - _OFS_KPM_PLUS_HDRSZE;
			if(dtaLgt > 0) {
				sbf.append("&MSG=");			
				StrUtil.unPack(sbf,pilt.getBufKeep(),_OFS_KPM_PLUS_HDRSZE,dtaLgt);
			}
			return (sbf);
		}
		
	}
	
	public static void main(String[] args) {
		PersClientConnection clt = new PersClientConnection();
		// args[0] is the host and args[1] the port, both required; session and command are
		// optional third and fourth arguments.
		clt.setHostName(args[0]);
		clt.setHostPort(Integer.parseInt(args[1]));
		clt.setApplName("sibs.deswin.prt.PrtMonGateway");
		int lgt = args.length;
		if(lgt > 2)
			clt.setParameter("PRTSES",args[2]);
		if(lgt > 3)
			clt.setParameter("SESCMD",args[3]);		
		SocketIO _sio = null;			
		try {
			_sio = clt.connect(_sio);
			// A single reply string is read and printed; any failure is printed as a stack trace
			// and the socket is still closed.
			System.out.println(_sio.readString().replace('&',' '));
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(null != _sio) {
					_sio.close();	
					_sio = null;
		 	}
		}
	}
}
