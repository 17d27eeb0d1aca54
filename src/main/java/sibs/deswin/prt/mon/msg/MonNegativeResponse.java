package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/** Uma resposta negativa pode ter o nº código de erro devolvido
 * e uma mensagem correspondente ao erro.
 */
public class MonNegativeResponse extends Mensagem {
  
  /** Código interno do erro ocorrido. */
  public DdFieldNumerico MONRSP = add(new DdFieldNumerico(1));
  /** Mensagem correspondente ao erro ocorrido. */
  public DdFieldBase MONERRMSG = add(new DdFieldBase(100));

}
