package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/** Detalhe das mensagens em trânsito. */
public class MonILT extends Mensagem {
  
  /** Número da mensagem em trânsito. */
  public DdFieldNumerico ILTNUM = add(new DdFieldNumerico(2));
  /** Número da tentativa de envio desta mensagem. */
  public DdFieldNumerico ILTSEQ = add(new DdFieldNumerico(5));
  /** Número de retransmissões? */
  public DdFieldNumerico ILTRTY = add(new DdFieldNumerico(1));
  /** Indicação do tempo de permanência na ILT. */
  public DdFieldNumerico ILTTSP = add(new DdFieldNumerico(15));
  /** Cabeçalho da mensagem em trânsito. */
  public DdFieldBase ILTHDR = add(new DdFieldBase(36));
  /** Indicação do tipo de actividade. */
  public DdFieldBase ILTCMD = add(new DdFieldBase(8));
  /** O tamanho do corpo de mensagem. */
  public DdFieldNumerico ILTMGL = add(new DdFieldNumerico(5));
  /** O tipo de estação que enviou/recebeu a mensagem. */
  public DdFieldBase ILTMGA = add(new DdFieldBase(8));

}
