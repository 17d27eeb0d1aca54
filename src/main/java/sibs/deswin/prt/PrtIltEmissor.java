/*
 * Holds one outgoing request per ILT in the inherited keep buffer and drives it to the remote
 * side. colocaPedido stores and persists the client's request and binds the client, then
 * writeRequest sends it at once or later through sendAsyncRequest. reenviaPedido is the retry
 * path: once prvRsp has passed it resends the data, or after the first attempt turns an original
 * request into a header-only reset. rspToClient delivers the remote response; for an original
 * request it then calls reset, which checks the sequence and clears the slot. Changes to bufKeep,
 * lgtKeep and prvRsp are mostly made while holding the lock on bufKeep.
 */
package sibs.deswin.prt;

/**
 * Classe para Gestao de ILT para Emissor
 */
public final class PrtIltEmissor extends PrtIlt {
	
	/**
	 * Period in ms used to retry recoverable requests and to repeat a kept response to the client.
	 */
	private static final long frqSndRecuperavel  = 60000L;    //60 sec
	/**
	 * Period in ms between header-only reset messages once an original request has had its first
	 * attempt.
	 */
	private static final long frqSndResetILT     = 10000L;    //10 sec
	
	/**
	 * Client that placed the pending request and target of response writes; cleared by
	 * removeClient.
	 */
	private IPrtCliente cltped = null;
	
	/**
	 * Retry period of the pending request, set in colocaPedido.
	 */
	private long frqRetry;
	/**
	 * Deadline in ms after which timer calls of reenviaPedido act; Long.MAX_VALUE holds them off
	 * until writeRequest arms it.
	 */
	private long prvRsp;
	
	/**
	 * Coloca Pedido de PRT-RRQU em Keep - ILT:RRQT
	 */
	protected boolean colocaPedido(IPrtCliente clt,byte[] buffer,int ofs,int lgt,boolean async) throws Exception{
		// Unlocked fast check, repeated under the lock because another thread may fill the slot in
		// between; false means a request is already pending.
		if(lgtKeep > 0)
			return false;
		synchronized(bufKeep) {
			if(lgtKeep > 0) {
				return false;
			} else {
				prvRsp = Long.MAX_VALUE;
				resReqRetryCount();
				// The client header of _CLTREQ_HDRSZE bytes is not kept; only its first _OFS_KPM
				// bytes become the keep prefix, and the body goes after the prefix and the
				// generated network header.
				int lgtMsg = lgt - _CLTREQ_HDRSZE;
				System.arraycopy(buffer,ofs         ,bufKeep        ,0,_OFS_KPM);
				System.arraycopy(buffer,ofs+_CLTREQ_HDRSZE,bufKeep,_OFS_KPM_PLUS_HDRSZE,lgtMsg);
				// A flag in byte 3 of the client header marks a recoverable request, sent as
				// repeated data with the fixed 60 s retry.
				if(0 != (bufKeep[3] & _EMI_PED_RECUPER)) {
					genHeader(_PRT_DADOS_REPT);
					frqRetry = frqSndRecuperavel;
				} else {
					genHeader(_PRT_DADOS_ORIG);
					// Timeout in seconds from bytes 4 and 5 of the client header, high byte first;
					// bytes 0x00 0x1E give (0*256+30)*1000 = 30000 ms.
					frqRetry = (((buffer[ofs + 4] & 0xFF) * 256) + (buffer[ofs + 5] & 0xFF)) * 1000L;
				}
				// A non-zero lgtKeep marks the slot as busy for every other method.
				lgtKeep = _OFS_KPM_PLUS_HDRSZE + lgtMsg;
				// Logged before conversion, so the body in the log is still the client's text.
				log.infoHexa(PrtUtil.getToken("CLT:RRQT",bufKeep,_OFS_KPM),bufKeep,0,lgtKeep);
				// Only the body is converted to EBCDIC in place; prefix and header stay binary.
				ses.convertToEbcdic(bufKeep,_OFS_KPM_PLUS_HDRSZE,lgtMsg);
				ses.getKeepHandle().write(this);
				cltped = clt;
				try {
					clt.bindILT(this);
				} catch(Exception e) {
					log.erro("bindILT",e);
					// -1 is written to the type byte whenever the slot is cleared.
					bufKeep[12] = (byte)-1;				
					lgtKeep     = 0;
					ses.getKeepHandle().write(this);
					throw e;
				}
				// On request, bytes 0 and 3 of the kept prefix are rewritten and prefix plus
				// header are echoed to the client as acknowledgement.
				if(0 != (bufKeep[3] & _EMI_PED_ACKNOLG)) {
					bufKeep[0] = (byte)0;
					bufKeep[3] = (byte)5;								
					clt.write(ses,bufKeep,0,_OFS_KPM_PLUS_HDRSZE);
					log.infoHexa("CLT:WACK",bufKeep,0,_OFS_KPM_PLUS_HDRSZE);
				}		
				// In async mode the send waits for sendAsyncRequest.
				if(!async)
					writeRequest();
			}
		}
		return true;		
	}
	
	/**
	 * Escreve Pedido para Rede
	 */
	private void writeRequest() throws Exception{
		// The type byte is forced to original data only for this write and restored, so a
		// recoverable request keeps its repeated-data type in the slot.
		byte backup = bufKeep[12];
		try {
			bufKeep[12] = (byte)_PRT_DADOS_ORIG;
			ses.writeRemoteMessage(bufKeep,_OFS_KPM,lgtKeep-_OFS_KPM);
		} finally {
			bufKeep[12] = backup;
			// Runs even if the write throws, so a failed send still counts as an attempt and arms
			// the deadline for reenviaPedido.
			prvRsp =  setReqTimeStamp() + frqRetry;
			incReqRetryCount();
		}
	}
	
	/**
	 * Envia Pedido para Rede se ainda nao enviado.
	 * Chamado pelo cliente apos o PRT-WACK
	 */
	public void sendAsyncRequest() throws Exception{
		if(lgtKeep > 0) {				
			synchronized(bufKeep) {				
				// A zero retry count means writeRequest has not run for this request; once the
				// timer has sent it, this call does nothing.
				if(0 == getReqRetryCount()) {
					writeRequest();
				}
			}
		}
	}
	
	/**
	 * Reenvia Pedido - ILT:RVPD
	 */
	protected boolean reenviaPedido(int eventTYPE) throws Exception{
		// eventTYPE 0 is gated on the deadline; other values act at once, and 2 leaves
		// original-data and reset slots alone.
		if(lgtKeep < 1)
			return false;
		long ts = System.currentTimeMillis();
		synchronized(bufKeep) {
			if((0 == eventTYPE) && (ts < prvRsp))
				return false;
			switch(bufKeep[12]) {
			case _PRT_DADOS_ORIG:
				if(2 == eventTYPE)
					return false;
				// The first attempt sends the data; later attempts for an original request send
				// only the header as a reset, every 10 s.
				if(0 == getReqRetryCount()) {
					writeRequest();
				} else {
					bufKeep[12] = (byte)_PRT_RESET_SILT;
					prvRsp =  ts + frqSndResetILT;
					incReqRetryCount();
					ses.writeRemoteMessage(bufKeep,_OFS_KPM,_NDX_HDRSZE);
				}
				return true;
			case _PRT_DADOS_REPT:
				// Recoverable requests resend the full message every 60 s and never turn into a
				// reset.
				if(0 == getReqRetryCount()) {
					writeRequest();
				} else {
					prvRsp =  ts + frqSndRecuperavel;
					incReqRetryCount();
					ses.writeRemoteMessage(bufKeep,_OFS_KPM,lgtKeep - _OFS_KPM);
				}
				return true;
			case _PRT_RESET_SILT:
				if(2 == eventTYPE)
					return false;				
				bufKeep[12] = (byte)_PRT_RESET_SILT;
				prvRsp =  ts + frqSndResetILT;
				incReqRetryCount();
				ses.writeRemoteMessage(bufKeep,_OFS_KPM,_NDX_HDRSZE);
				return true;
			}
		}
		// Reached for any other type byte, such as a kept response.
		PrtUtil.logSRV(log,"SRV:RVP:",bufKeep,_OFS_KPM,lgtKeep);
		// A kept response is rewritten to the client every 60 s on timer calls; lgtKeep is
		// rechecked because the slot may have been cleared since.
		if((_PRT_DADOS_RESP == bufKeep[12]) && (0 == eventTYPE)) {
			synchronized(lockWriteClient) {
				if(ts > prvRsp) {
					prvRsp = ts + frqSndRecuperavel;
					if(lgtKeep > 0) {
						ses.writeClient(cltped,bufKeep,0,lgtKeep);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Remove Cliente da ILT 
	 */
	public void removeClient(IPrtCliente consumer) {
		// Reference comparison: a different client that is no longer registered leaves the current
		// one in place.
		if(cltped == consumer)
			cltped = null;
	}
	
	/**
	 * Reset ILT	- ILT:RSET
	 */	
	protected void reset(byte[] buffer,int ofs) throws Exception{
		PrtUtil.logRESET(log,"ILT:RSET:",buffer,ofs,_NDX_HDRSZE);
		synchronized(bufKeep) {
			if(lgtKeep < 1) {
				log.warn("ResetIlt:Erro:lgtKeep=0:");
				return;
			}
			int nsq = getNumSeq(buffer,ofs);
			// Only the next sequence is accepted; a reset carrying the current sequence counts as
			// a duplicate and is ignored, any other sequence throws.
			if(nsq != getNextSeq()) {
				if(nsq == getNumSeq()) {
					log.warn("ResetIlt:Erro:já efectuado:" + nsq);
					return;
				} else {
					generateException("ResetIlt:Erro:Sequencia:",nsq);
				}
			}
			// Sequence advanced, slot marked empty, retry count reset, and the empty state
			// persisted.
			setNumSeq(nsq);
			bufKeep[12] = (byte)-1;				
			lgtKeep     = 0;
			resReqRetryCount();
			ses.getKeepHandle().write(this);
		}
	}
	
	/**
	 * Reset ILT por Monitor	
	 * Utilizado pela funcao de Monitor. 
	 * Dispara um reset deaplicacao que faz a limpeza de estado nos servidores
	 */	
	public void resetByMonitor() throws Exception {
		synchronized(bufKeep) {
			int msgType = bufKeep[12];
			// Only a slot holding data or a response is turned into a reset; any other type is
			// left as is.
			switch(msgType) {
			case _PRT_DADOS_RESP :
			case _PRT_DADOS_ORIG :
			case _PRT_DADOS_REPT :
				genHeader(_PRT_RESET_SILT);
				// The kept body is dropped, the length cut to prefix plus header and persisted,
				// and only the header is sent.
				lgtKeep = _OFS_KPM_PLUS_HDRSZE;
				ses.getKeepHandle().write(this);
				ses.writeRemoteMessage(bufKeep,_OFS_KPM,_NDX_HDRSZE);
			default :
				break;
			}
		}
	}
	
	/**
	 * Resposta PRT-RDAT para Cliente + WACK se necessario
	 * Recepcao PRT-RDAT-CMD : ILT:RDAT
	 * Restricoes:Sequencia de resposta deve ser a prevista
	 */
	protected void rspToClient(byte[] buffer,int ofs,int lgt) throws Exception{
		synchronized(bufKeep) {
			// A response is rejected unless a data request is pending and the response carries the
			// next sequence.
			if(lgtKeep < 1)
				generateException("rspToClient:Erro:lgtKeep=0:",getNumSeq(buffer,ofs));
			int msgType = bufKeep[12];
			if((msgType != _PRT_DADOS_ORIG) && (msgType != _PRT_DADOS_REPT))
				generateException("rspToClient:Erro:msgType:",getNumSeq(buffer,ofs));
			if(getNextSeq() != getNumSeq(buffer,ofs))
				generateException("rspToClient:Erro:Sequencia:",getNextSeq());			
			// The response body is converted to ASCII in the caller's buffer before it is copied
			// or passed on.
			ses.convertToAscii(buffer,ofs+_NDX_HDRSZE,lgt - _NDX_HDRSZE);
			bufKeep[0] = (byte)0;
			bufKeep[3] = (byte)0;
			// Client write errors are only logged, so reset still runs and frees the slot.
			if(msgType == _PRT_DADOS_ORIG) { // Resposta de Aplicacao
				if(null != cltped) {
					try {
						System.arraycopy(buffer,ofs,bufKeep,_OFS_KPM,lgt);
						cltped.write(ses,bufKeep,0,_OFS_KPM + lgt);
						log.infoHexa("CLT:WRTE",bufKeep,0,_OFS_KPM + lgt);
					} catch(Throwable t) {
						log.warn("CLT:WEXC:" + cltped + ":" + t);						
					}
				} else {
					log.warn("CLT:REQT:Null");					
				}
				reset(buffer,ofs);
				return;
			}			
		}
		int msgType = bufKeep[12]; 
		if(msgType == _PRT_DADOS_REPT) {
			synchronized(lockWriteClient) {
				IPrtCliente prtClient = ses.getPrtClient();
				// With no waiting client and a request-response session client, request and
				// response go to that client together and nothing new is kept.
				if((null == cltped) && (null != prtClient) && (prtClient.isRequestResponse())) {
					log.infoHexa("CLT:WRTE",bufKeep,0,lgtKeep);
					log.infoHexa("CLT:WRTE",buffer,ofs,lgt);
					((IPrtReqRspCliente)prtClient).write(ses,bufKeep,0,lgtKeep,buffer,ofs,lgt);
				} else {
					// Otherwise the response replaces the kept body, is persisted and written to
					// the client, and the 60 s deadline lets reenviaPedido repeat it.
					if(lgtKeep > 0) {
						System.arraycopy(buffer,ofs,bufKeep,_OFS_KPM,lgt);
						lgtKeep = _OFS_KPM + lgt;
						ses.getKeepHandle().write(this);
						prvRsp = System.currentTimeMillis() + frqSndRecuperavel;
						ses.writeClient(cltped,bufKeep,0,lgtKeep);
					}
				}
			}	
		}
	}
}
