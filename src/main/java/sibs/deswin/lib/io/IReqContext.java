package sibs.deswin.lib.io;

import java.io.Serializable;

import sibs.deswin.lib.util.ILogStream;

/**
 * Contexto da ligacao.
 * Contem o question-marker para a resposta e
 * contexto de conexão TCP/IP necessario para a
 * resposta reconhecer a Ligacao de onde veio o
 * Request (HST, TRM, HSM)
 *
 */
public interface IReqContext extends Serializable {

	public static final int CONNECT = 0;
	public static final int DISCONNECT = -1;
	public static final int READ = 1;
	public static final int WRITE = 2;

	//PartnerType (parceiro de comunicacao)
	public static final int PARTNER_TERMINAL = 1;
	public static final int PARTNER_HOST = 2;
	public static final int PARTNER_HSM = 4;
	public static final int PARTNER_APL = 8;

	/**
	 * Fazer recycle do Contexto
	 *
	 */
	public void recycle();

	/**
	 * Retornar o ID da conexao TCP/IP de RECEPCAO.
	 * @return
	 */

	public int getConnID();

	/**
	 * Retornar o ID do parceiro de comunicacao (TRM, HST, HSM)
	 * @return
	 */
	public int getPartnerID();

	/**
	 * Retornar o Code da mensagem de request
	 * @return
	 */
	public String getReqMsgCode();

	/**
	 * Retornar o TerminalID da mensagem de request
	 * @return
	 */
	public int getReqTrmID();

	/**
	 * Retornar o debugger para a ligacao TCP/IP
	 * @return
	 */
	public IExecTrace getTracer();

	/**
	 * Atribuir o ID da conexao TCP/IP
	 * @param connID
	 */
	public void setConnID(int connID);

	/**
	 * Atribuir o ID do parceiro
	 * @param partnerID
	 */
	public void setPartnerID(int partnerID);

	/**
	 * Atribuir o code da mensagem de request
	 * @param reqMsgCode
	 */
	public void setReqMsgCode(String reqMsgCode);

	/**
	 * Atribuir o terminalID da mensagem de request
	 * @param reqTrmID
	 */
	public void setReqTrmID(int reqTrmID);

	/**
	 * Atribuir o debugger para a ligacao TCP/IP
	 * @param tracer
	 */
	public void setTracer(IExecTrace tracer);

	public void debug(ByteBuffer bb, int opr);

	public void trace(ByteBuffer bb, int opr);
	
	/**
	 * Método acesso(getter)
	 * @return LogStream
	 */
	public ILogStream getLogStream();
	
	/**
	 * Setter
	 * log stream
	 * @param plogStream
	 */
	public void setLogStream(ILogStream plogStream);
	
	public void setAuditLogInfo(String pAuditLogInfo);
	
	public String getLogToken(String tkn);
	
	public String getLogToken(String tkn, int pPartnerID);
	
	public String getAuditLogInfo();
	
}
