/*
 * Declares the request message as a Mensagem with six fields, four text and two numeric, each
 * built with a fixed width and registered through add in declaration order.
 */
package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/** Informações enviadas no Request. */
public class MonRequest extends Mensagem {
  public DdFieldBase     TRN = add(new DdFieldBase(     10));
  public DdFieldBase     GWN = add(new DdFieldBase(     20));
  public DdFieldNumerico GWP = add(new DdFieldNumerico( 5));
  public DdFieldBase  SESIDT = add(new DdFieldBase(     12));
  public DdFieldBase  SESDGN = add(new DdFieldBase(     20));
  public DdFieldNumerico ILTNUM = add(new DdFieldNumerico( 2));
}
