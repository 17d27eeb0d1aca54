/*
 * Declares the response message: a numeric field of width 1, a text field of width 10, then nested
 * MonSession and MonILTDetail parts, all registered through add.
 */
package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/** Detalhes da ILT. filtrada por MonRequest. */
public class MonResponseILT extends Mensagem {
  public DdFieldNumerico MONRSP = add(new DdFieldNumerico(1));
  public DdFieldBase  MONTRN = add(new DdFieldBase( 10));
  public MonSession SESDTL = (MonSession) add(new MonSession());
  public MonILTDetail ILTDTL = (MonILTDetail) add(new MonILTDetail()); 
}
