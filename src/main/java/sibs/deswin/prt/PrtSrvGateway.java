package sibs.deswin.prt;

import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.Property;
import sibs.deswin.server.sas.PersDispatcher;
import sibs.deswin.server.sas.SasParser;

/**
 * Servidor PRT
 */
public class PrtSrvGateway extends PersDispatcher implements IPrtCliente {

    private String     rootPrt="."; // Raiz das sessoes
    private boolean info=false;
    protected PrtSessao ses=null;
    public PrtSrvGateway() {}

    /**
     * Executar o pedido dum cliente.
     */
    public void exec(SocketIO psio,ByteBuffer bb) throws Exception {

	/*
	 * Obter o nome da sessao a processar dum campo SAS
	 */
        String sesId=SasParser.getProperty("PRTSES",bb.getBuffer()
                                                    ,bb.getOffset(),bb.getLength());
        // The session name comes from the PRTSES SAS field. An unregistered session is created and
        // started here.
        ses=PrtSessionContainer.getInstance(rootPrt,sesId);
	/*
	 * Registar o cliente na sessao
	 */
        addClient();
    }

    public void showConnectionStatus(PersConnection conn,SocketIO sio,int pevt) {
       super.showConnectionStatus(conn,sio,pevt);
       // Any event other than a connect detaches this client from its session.
       if (PCON_CONNECT!=pevt) {
           stop();
       }
    }
    /**
     * obter dados do cliente.
     */
    public void dspMessage(SocketIO psio,ByteBuffer bb)	{
        try { ses.readClient(this,bb.getBuffer(),bb.getOffset(),bb.getLength()); } catch (Exception e) { _log.erro(e); }
    }

    public void infoSessionStatus(PrtSessao pses,int sessionStatus) throws Exception {
      // The session name goes to the socket only once per gateway, on the first notification,
      // whatever the status.
      if (! info) {
         _sio.write(pses.getName());
         info=true;
      }
    }
    /**
     * Enviar Dados para o cliente, suportada pela Sessao.
     */
    public void write(PrtSessao  pses,byte[]buf,int ofs,int lgt) throws Exception {
        _sio.write(buf,ofs,lgt);
    }

    /**
     * Fechar a sessao do cliente
     */
    public final void stop() {
        // Errors are ignored, including a null session when exec never ran.
        try { removeClient(); } catch (Exception e) {}
    }

    public void addClient() throws Exception {
        ses.addClient(this);
    }

    public void removeClient() throws Exception {
        ses.removeClient(this);
    }

    public void add(PrtSessao pSES){
       ses=pSES;
    }
    public void remove(PrtSessao pSES){
       ses=null;
    }

    /**
     * Configuracao do servidor: raiz das sessoes (rscdir).
     * 
     * @param ppy Descricao do servico
     */
    public void config(Property ppy) {
       rootPrt = ppy.getItem("rscdir");
   }

   public void bindILT(Object ilt){
   }
    public boolean isRequestResponse()  { return false; }
}
