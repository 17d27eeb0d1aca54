package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.Mensagem;

/** Uma mensagem em trânsito e o seu corpo. */
public class MonILTDetail extends Mensagem {
  
  /** Uma mensagem em trânsito. */
  public MonILT ILTDTL = (MonILT) add(new MonILT());
  /** O corpo da ILT. */
  public DdFieldBase ILTMSG = add(new DdFieldBase(ILTDTL.ILTMGL));

}
