package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/** Lista das sessões monitorizadas. */
public class MonResponseList extends Mensagem {
  /** Tipo de resposta se positiva. */
  public DdFieldNumerico MONRSP = add(new DdFieldNumerico( 1));
  /** Código da transacção. */
  public DdFieldBase     MONTRN = add(new DdFieldBase(    10));
  /** Indicação do Sistema Actual. */
  public DdFieldNumerico SYS = add(new DdFieldNumerico(   1));
  /** Hora Actual. */
  public DdFieldBase     MONTHD = add(new DdFieldBase(    12));
  /** Nº de Sessões devolvidas. */
  public DdFieldNumerico SESOCR = add(new DdFieldNumerico(2));
  /** Lista de sessões. */
  public MonSession MONSES =
    (MonSession) this.newMensagem(add(new MonSession()), 50, SESOCR);
}
