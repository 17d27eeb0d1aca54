package sibs.deswin.lib.io;

import sibs.deswin.lib.util.ILogStream;

/**
 * Contexto da ligacao.
 * Contem o question-marker para a resposta e
 * contexto de conexão TCP/IP necessario para a
 * resposta reconhecer a Ligacao de onde veio o
 * Request (HST, TRM, HSM)
 *
 */
public class ReqContextInfo implements IReqContext {

	private int connID;
	private int partnerID;
	private IExecTrace tracer;
	private int reqTrmID;
	private String reqMsgCode;
	
	/** logStream */
	private ILogStream logStream;

	private String auditLogInfo;

	/**
	 * Fazer recycle do Contexto
	 *
	 */
	public void recycle() {
		// Clears every field so the instance can serve another request with nothing carried over.
		reqTrmID = 0;
		partnerID = 0;
		connID = 0;
		reqMsgCode = null;
		tracer = null;
		logStream = null;
		auditLogInfo = null;
	}

	/**
	 * Retornar o ID da conexao TCP/IP de RECEPCAO.
	 * @return
	 */
	public int getConnID() {
		return connID;
	}

	/**
	 * Retornar o ID do parceiro de comunicacao (TRM, HST, HSM, APL)
	 * @return
	 */
	public int getPartnerID() {
		return partnerID;
	}

	/**
	 * Retornar o Code da mensagem de request
	 * @return
	 */
	public String getReqMsgCode() {
		return reqMsgCode;
	}

	/**
	 * Retornar o TerminalID da mensagem de request
	 * @return
	 */
	public int getReqTrmID() {
		return reqTrmID;
	}

	/**
	 * Retornar o debugger para a ligacao TCP/IP
	 * @return
	 */
	public IExecTrace getTracer() {
		return tracer;
	}

	/**
	 * Atribuir o ID da conexao TCP/IP
	 * @param pconnID
	 */
	public void setConnID(int pconnID) {
		connID = pconnID;
	}

	/**
	 * Atribuir o ID do parceiro
	 * @param ppartnerID
	 */
	public void setPartnerID(int ppartnerID) {
		partnerID = ppartnerID;
	}

	/**
	 * Atribuir o code da mensagem de request
	 * @param preqMsgCode
	 */
	public void setReqMsgCode(String preqMsgCode) {
		reqMsgCode = preqMsgCode;
	}

	/**
	 * Atribuir o terminalID da mensagem de request
	 * @param preqTrmID
	 */
	public void setReqTrmID(int preqTrmID) {
		reqTrmID = preqTrmID;
	}

	/**
	 * Atribuir o debugger para a ligacao TCP/IP
	 * @param ptracer
	 */
	public void setTracer(IExecTrace ptracer) {
		tracer = ptracer;
	}

	public String getPartnerDesc() {
		return getPartnerDesc(this.partnerID);
	}
	
	private String getPartnerDesc(int pPartnerID) {
		switch (pPartnerID) {
			case IReqContext.PARTNER_TERMINAL:
				return "TRM";
			case IReqContext.PARTNER_HOST:
				return "HST";
			case IReqContext.PARTNER_HSM:
				return "HSM";
			case IReqContext.PARTNER_APL:
				return "APL";
			default:
				// Unknown partner IDs are shown as "???".
				return "???";
		}
	}

	public void debug(ByteBuffer bb, int opr) {

		// Nothing is logged without a logStream. The per-channel flag is partnerID shifted left 8
		// bits, e.g. partnerID 3 checks 0x300.
		if (null == logStream)
			return;

		// Debug activo para este canal de comunicacao ?
		if (!logStream.isFlagActive(partnerID << 8))
			return;

		String tknType = null;

		// CONNECT and DISCONNECT log only a token and return before bb is read. Only READ and
		// WRITE reach the data dumps.
		switch (opr) {
		case IReqContext.CONNECT:
			if (logStream.isFlagActive(ILogStream.MSK_CONNDISC)) {
				logStream.info(getLogToken("C"));
			}
			return;
		case IReqContext.DISCONNECT:
			if (logStream.isFlagActive(ILogStream.MSK_CONNDISC)) {
				logStream.info(getLogToken("D"));
			}
			return;
		case IReqContext.READ:
			tknType = "R";
			break;
		case IReqContext.WRITE:
			tknType = "W";
			break;
		}

		int ofs = bb.getOffset();
		int lgt = bb.getLength();

		// Debug de dados e' requerido
		String tkn = null;
		if (logStream.isFlagActive(ILogStream.MSK_TRACEDISP)) {
			tkn = getLogToken(tknType);
			logStream.info(tkn, bb.getBuffer(), ofs, lgt);
		}
		// Debug hexa de dados e' requerido
		if (logStream.isFlagActive(ILogStream.MSK_TRACEHEXA)) {
			// The token is built once and shared when both dump flags are on.
			if (null == tkn) {
				tkn = getLogToken(tknType);
			}
			// The hex dump starts at index 0 and covers ofs + lgt bytes, so it includes the bytes
			// before the offset. The text dump covers only the lgt bytes from ofs.
			logStream.infoHexa(tkn, bb.getBuffer(), 0, ofs + lgt);
		}

	}

	public String getLogToken(String pTkn) {

		return getLogToken(pTkn, partnerID);
	}

	public String getLogToken(String tkn, int pPartnerID) {

		StringBuffer sbf = null;
		// auditLogInfo, when set, prefixes the token followed by one space.
		if (null != auditLogInfo) {
			sbf = new StringBuffer(auditLogInfo);
			sbf.append(' ');
		} else {
			sbf = new StringBuffer();
		}

		synchronized (sbf) {
			//Formato:
			//aaa:nnnnn:XXXX
			//aaa -> Identificador de operação (R,W,C,D)
			//nnnnn -> linkID
			//XXXX -> Canal de comunicação (TRM,HST,HSM,APL)
			sbf.append(tkn);
			sbf.append(":");
			sbf.append(connID);
			sbf.append(":");
			sbf.append(getPartnerDesc(pPartnerID));

			//Exemplo: R:4:TRM:9
			//	connID = 4
			//	partnerID = TERMINAL
			//	reqTrmID = 9
			if (reqTrmID > 0) {
				// The terminal ID is appended only when positive, e.g. R:4:TRM:9.
				sbf.append(":");
				sbf.append(String.valueOf(reqTrmID));
			}
			
			return sbf.toString();
		}
	}
	
	/* (non-Javadoc)
	 * @see sibs.deswin.lib.io.IReqContext#trace(sibs.deswin.lib.io.ByteBuffer, int)
	 */
	public void trace(ByteBuffer bb, int opr) {
		
		if (null == tracer)
			return;
		
		try {
			// Any Throwable from the tracer, Errors included, is kept from propagating. It is
			// logged through the buffer's own context, or printed to stderr when that has no
			// logStream.
			tracer.trace(bb, opr);
		} catch (Throwable e) {
			
			ILogStream log = bb.getReqCtx().getLogStream();
			if (null != log)
				log.erro("trace:" + e.toString() + ":" + bb.getReqCtx().getConnID());
			else 
				e.printStackTrace();
		}
	}
	

	/**
	 * @return the logStream
	 */
	public ILogStream getLogStream() {
	
		return logStream;
	}

	/**
	 * @param plogStream the logStream to set
	 */
	public void setLogStream(ILogStream plogStream) {
	
		this.logStream = plogStream;
	}

	
	/**
	 * @param pAuditLogInfo
	 */
	public void setAuditLogInfo(String pAuditLogInfo) {
		auditLogInfo = pAuditLogInfo;
	}

	/**
	 * @return the auditLogInfo
	 */
	public String getAuditLogInfo() {
		return auditLogInfo;
	}
}
