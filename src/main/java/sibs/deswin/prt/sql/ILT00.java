package sibs.deswin.prt.sql;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/**
 *          Mensagem de gestão da informação a enviar/receber para/do cliente
 * 
 */
public class ILT00 extends Mensagem {

	private static final long serialVersionUID = 1L;

	public DdFieldBase PRT_SESA01 = add(new DdFieldBase(0, 12));					// Nome da SESSÃO/ILT 
	public DdFieldNumerico PRT_JANIDE = add(new DdFieldNumerico(0, 3, 0));			// Identificação do canal de comunicação 
	public DdFieldNumerico PRT_SEQMSG = add(new DdFieldNumerico(0, 8, 0));			// Sequencial para troca de mensagens 
	public DdFieldNumerico PRT_MSGLGT = add(new DdFieldNumerico(0, 6, 0));			// Comprimento de dados a transferir 
	public DdFieldBase PRT_MSGAPL = add(new DdFieldBase(0, 2048));					// Mensagem da aplicação

	
}
