package sibs.deswin.prt.sql;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/**
 * Definição única da <code>Ses</code>
 */
public class SES00 extends Mensagem {

	private static final long serialVersionUID = 1L;

	public DdFieldBase PRT_SESA01 = add(new DdFieldBase(0, 12));					// Nome da SESSÃO 
	public DdFieldBase PRT_DSGSES = add(new DdFieldBase(0, 50)); 					// Descrição aplicacional do nome da sessão 
	public DdFieldNumerico PRT_SITCOD_SRT = add(new DdFieldNumerico(0, 1, 0)); 		// Situação da Sessão
	public DdFieldBase PRT_SESTIP = add(new DdFieldBase(0, 1));						// Tipo de sessão
	public DdFieldNumerico PRT_JANQNT = add(new DdFieldNumerico(0, 3, 0));			// Número máximo de canais de comunicação
	public DdFieldBase PRT_APLSES = add(new DdFieldBase(0, 3));						// Fila de escalonamento de todos os processos nativos associados a esta sessão
	public DdFieldBase PRT_ITCNOM = add(new DdFieldBase(0, 15));					// Nome da função/transacção cliente (CLT) /sub-programa que é chamado para efeito de CLIENT ou Servlet-Id
	public DdFieldBase PRT_DADSES = add(new DdFieldBase(0, 1));						// E-Externo, I-Interno
	public DdFieldBase PRT_HDRSES = add(new DdFieldBase(0, 16));					// Identificação do nome do HOST no qual a aplicação é gerenciada
	public DdFieldBase PRT_HSTSES = add(new DdFieldBase(0, 15));					// Identificação do nome do HOST onde a aplicação nativa esta estabelecida.
	public DdFieldNumerico PRT_PORSES = add(new DdFieldNumerico(0, 5, 0));			// Porto da sessão
	public DdFieldNumerico PRT_TENLIG = add(new DdFieldNumerico(0, 5, 0));			// Tinter/Tenlig
	public DdFieldBase PRT_CFGSSE = add(new DdFieldBase(0, 200));					// Configuração aplicacional para a componente server
	public DdFieldBase PRT_CFGSSR = add(new DdFieldBase(0, 200));
}
