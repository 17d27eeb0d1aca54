package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/** Detalhe de uma sessão. */
public class MonResponseSession extends Mensagem {
  /** Tipo de resposta se positiva. */
  public DdFieldNumerico  MONRSP = add(new DdFieldNumerico(1));
  /** Código da transacção. */
  public DdFieldBase      MONTRN = add(new DdFieldBase(   10));

  public MonSessionDetail SESDTL = (MonSessionDetail) add(new MonSessionDetail());
}
