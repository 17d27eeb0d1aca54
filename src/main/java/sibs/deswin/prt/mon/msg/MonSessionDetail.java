package sibs.deswin.prt.mon.msg;

import sibs.deswin.lib.ddf.Mensagem;

/** Detalhes sobre uma Sessão. */
public class MonSessionDetail extends Mensagem {
  
  /** Dados relativos a uma Sessão. */
  public MonSession SESMSG = (MonSession) add(new MonSession());

  /** Dados relativos às mensagens em trânsito. */
  public MonILT SESILT = (MonILT) 
          this.newMensagem(add(new MonILT()), 32, SESMSG.SESNLT);
}
