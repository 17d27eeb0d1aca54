/*
 * Handles the receiving side of an ILT: reqToClient passes a request from the remote side to the
 * local client, rspToRemote keeps and sends the client's answer, and reset clears the slot and
 * answers the remote reset. Because the slot keeps the last answer, a request repeating the
 * current sequence gets that answer resent instead of reaching the client again.
 */
package sibs.deswin.prt;

/**
 * Classe para Gestao de ILT para Receptor
 */
public class PrtIltReceptor extends PrtIlt {
    
	/**
	 * Pedido para Sistema - ILT:PEDI
     * Restricoes:Sequencia de Pedido Pode ser a mesma
     */
    protected void reqToClient(byte[] buffer,int ofs,int lgt) throws Exception{
		int nsq = getNumSeq(buffer,ofs);
		boolean bSendToCLient = false;
		synchronized(bufKeep) {
			// A new request must carry the next sequence; it is converted to ASCII and kept, and
			// the retry count decides between stamping the time and counting a repeat.
			if(nsq == getNextSeq()) {	
				ses.convertToAscii(buffer,ofs+_NDX_HDRSZE,lgt - _NDX_HDRSZE);
				System.arraycopy(buffer,ofs,bufKeep,_OFS_KPM,lgt);				
				if(0 == getReqRetryCount()) {
					setReqTimeStamp();
				} else {
					incReqRetryCount();
				}
				bSendToCLient = true;
			} else {
				// A repeat of the current sequence is answered from the kept response or
				// confirmation; another sequence, an empty slot or any other kept type throws.
				if(nsq != getNumSeq())
					generateException("Pedido:Erro:Sequencia:",nsq);
				if(lgtKeep < 1)
					generateException("Pedido:Erro:Sequencia:lgtKeep=0",nsq);
				int msgType = bufKeep[12];
				if((_PRT_DADOS_RESP != msgType) && (_PRT_CONFR_NOTF != msgType))
					generateException("Pedido:Erro:Sequencia:msgType<>resposta",nsq);
				else
					ses.writeRemoteMessage(bufKeep,_OFS_KPM,lgtKeep-_OFS_KPM);
			}
		}	
		// The client write runs after the bufKeep lock is released.
		if(bSendToCLient) {
			synchronized(lockWriteClient) {
				ses.writeClient(null,buffer,ofs,lgt);
			}
		}
	}
    
	/**
	 * Recepcao PRT-RDAT-CMD : ILT:RDAT
     * Restricoes:Sequencia de resposta deve ser a prevista
     */
    protected void rspToRemote(byte[] buffer,int ofs,int lgt) throws Exception{
		int nsq = getNumSeq(buffer,ofs);
		synchronized(bufKeep) {
			// The answer must carry the next sequence, which becomes current only after the answer
			// is kept.
			if(nsq != getNextSeq())
				generateException("Resposta:Erro:Sequencia:",nsq);
			ses.convertToEbcdic(buffer,ofs+_NDX_HDRSZE,lgt - _NDX_HDRSZE);
			System.arraycopy(buffer,ofs,bufKeep,_OFS_KPM,lgt);			
			// The first 8 bytes of the kept message are replaced by the session's send header.
			System.arraycopy(ses.getSendHeader(),0,bufKeep,_OFS_KPM,8);
			final int ofsTIPMSG = 12;
			// A notification is answered with a header-only confirmation; anything else becomes a
			// data response carrying the full body.
			if(_PRT_DADOS_NOTF == bufKeep[ofsTIPMSG]) {
				bufKeep[ofsTIPMSG] = (byte)_PRT_CONFR_NOTF;
				lgtKeep  = _OFS_KPM_PLUS_HDRSZE;
			} else {
				bufKeep[ofsTIPMSG] = (byte)_PRT_DADOS_RESP;
				lgtKeep = _OFS_KPM + lgt;
			}
			setNumSeq(nsq);
		}
		ses.getKeepHandle().write(this);
		ses.writeRemoteMessage(bufKeep,_OFS_KPM,lgtKeep-_OFS_KPM);
	}

    
	/**
     * Reset ILT	- ILT:RSET
     */	
	protected void reset(byte[] buffer,int ofs,int lgt) throws Exception{
		synchronized(bufKeep) {
			int nsq = getNumSeq(buffer,ofs);
			// Both current and next sequence are accepted, so a repeated reset is answered again.
			if((nsq != getNumSeq()) && (nsq != getNextSeq()))
				generateException("ResetIlt:Erro:Sequencia:",nsq);
			setNumSeq(nsq);
			lgtKeep = 0;
			resReqRetryCount();
		}
		ses.getKeepHandle().write(this);
		// The received reset is echoed back in the caller's buffer with only its type byte
		// changed.
		buffer[ofs+_NDX_TIPMSG] = (byte)_PRT_RRSET_SILT;
		ses.writeRemoteMessage(buffer,ofs,lgt);
	}
	
}
