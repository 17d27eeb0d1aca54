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
			if(nsq == getNextSeq()) {	
				ses.convertToAscii(buffer,ofs+12,lgt - 12);
				System.arraycopy(buffer,ofs,bufKeep,4,lgt);				
				if(0 == getReqRetryCount()) {
					setReqTimeStamp();
				} else {
					incReqRetryCount();
				}
				bSendToCLient = true;
			} else {
				if(nsq != getNumSeq())
					generateException("Pedido:Erro:Sequencia:",nsq);
				if(lgtKeep < 1)
					generateException("Pedido:Erro:Sequencia:lgtKeep=0",nsq);
				int msgType = bufKeep[12];
				if((0 != msgType) && (6 != msgType))
					generateException("Pedido:Erro:Sequencia:msgType<>resposta",nsq);
				else
					ses.writeRemoteMessage(bufKeep,4,lgtKeep-4);
			}
		}	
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
			if(nsq != getNextSeq())
				generateException("Resposta:Erro:Sequencia:",nsq);
			ses.convertToEbcdic(buffer,ofs+12,lgt - 12);
			System.arraycopy(buffer,ofs,bufKeep,4,lgt);			
			System.arraycopy(ses.getSendHeader(),0,bufKeep,4,8);
			final int ofsTIPMSG = 12;
			if(7 == bufKeep[ofsTIPMSG]) {
				bufKeep[ofsTIPMSG] = (byte)6;
				lgtKeep  = 16;
			} else {
				bufKeep[ofsTIPMSG] = (byte)0;
				lgtKeep = 4 + lgt;
			}
			setNumSeq(nsq);
		}
		ses.getKeepHandle().write(this);
		ses.writeRemoteMessage(bufKeep,4,lgtKeep-4);
	}

    
	/**
     * Reset ILT	- ILT:RSET
     */	
	protected void reset(byte[] buffer,int ofs,int lgt) throws Exception{
		synchronized(bufKeep) {
			int nsq = getNumSeq(buffer,ofs);
			if((nsq != getNumSeq()) && (nsq != getNextSeq()))
				generateException("ResetIlt:Erro:Sequencia:",nsq);
			setNumSeq(nsq);
			lgtKeep = 0;
			resReqRetryCount();
		}
		ses.getKeepHandle().write(this);
		buffer[ofs+8] = (byte)4;
		ses.writeRemoteMessage(buffer,ofs,lgt);
	}
	
}
