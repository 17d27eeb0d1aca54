package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/** Estados de uma Sessão. */
public class MonSession extends Mensagem {

  /** Identificador da Sessão. */
  public DdFieldBase     SESIDT = add(new DdFieldBase(    12));
  /** Designação da sessão. */
  public DdFieldBase     SESDGN = add(new DdFieldBase(    20));
  /** Indicação tipo de sessão. */
  public DdFieldNumerico SESTYP = add(new DdFieldNumerico( 2));
  
  /** Hora da última mudança de Estado da Sessão. */
  public DdFieldBase     SESHDR = add(new DdFieldBase(    12));
  
  /** Nº-cabeçalho de estado da Sessão. */
  public DdFieldNumerico NSESSTA= add(new DdFieldNumerico( 2));
  /** Cabeçalho de estado da Sessão. */
  public DdFieldBase     SESSTA = add(new DdFieldBase(     8));
  
  /** Nº-cabeçalho de estado do protocolo da Sessão. */
  public DdFieldNumerico NSESTRF= add(new DdFieldNumerico( 2));
  /** Cabeçalho de estado do protocolo da Sessão. */
  public DdFieldBase     SESTRF = add(new DdFieldBase(     8));
  
  /** Nº-cabeçalho de estado do transporte da Sessão. */
  public DdFieldNumerico NSESTRP= add(new DdFieldNumerico( 2)); 
  /** Cabeçalho de estado do transporte da Sessão. */
  public DdFieldBase     SESTRP = add(new DdFieldBase(    12));
  
  /** Número de mensagens em trânsito. */
  public DdFieldNumerico SESNLT = add(new DdFieldNumerico( 2));
  /** Número de mensagens em trânsito para enviar. */
  public DdFieldNumerico SESFRENLT = add(new DdFieldNumerico( 2));
  /** Nº de mensagens que já tiveram retransmissões. */
  public DdFieldNumerico SESRTYNLT = add(new DdFieldNumerico( 2));

}
