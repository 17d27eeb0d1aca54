/*
 * Base class for PRT clients attached to one session. A subclass implements write to receive data
 * from the session and calls toPrtSession to send data to it. getClient builds a configured
 * instance from the class named in a property.
 */
package sibs.deswin.prt;

import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.Property;

public abstract class SimplePrtClient implements IPrtCliente,IPrtConstantes {
    /**
     * Set by add and cleared by remove. toPrtSession and isEmissor need a session to be attached.
     */
    private   PrtSessao ses=null;
    private   int hdrSize=0;
    protected ILogStream log=null;
    
    public SimplePrtClient(){}

    public void config(Property ppt) throws Exception {}

    public void infoSessionStatus(PrtSessao pses,int sessionStatus) throws Exception {
    }

    public abstract void write(PrtSessao pses,byte[]buf,int ofs,int lgt) throws Exception;

    /**
     * Enviar Dados para a sessao do usuario.
     */
    public int toPrtSession(byte[]buf,int ofs,int lgt) throws Exception {
        return ses.readClient(this,buf,ofs,lgt);
    }
    
    /**
     * Header size depends on the session kind: emitter sessions use _OFS_KPM_PLUS_HDRSZE and
     * receptor sessions use _NDX_HDRSZE.
     */
    public void add(PrtSessao pSES){
       ses=pSES;
       if (pSES.isEmissor()) {
          hdrSize=_OFS_KPM_PLUS_HDRSZE;
       } else {
          hdrSize=_NDX_HDRSZE;
       }
    }
    public void remove(PrtSessao pSES) {
        ses=null;
    }
    public int getHeaderSize() {
        return hdrSize;
    }
    
    public boolean isEmissor() {
        return ses.isEmissor();
    }
    
    /**
     * A null property gives null. Otherwise "clt" must name a SimplePrtClient subclass with a
     * public no-argument constructor, or the cast or instantiation throws, and config runs before
     * the client is returned.
     */
    public static IPrtCliente getClient(Property ppt) throws Exception {
    	if (null==ppt) return null;
    	
        String clsName = ppt.getItem("clt");
        SimplePrtClient clt = (SimplePrtClient) Class.forName(clsName)
                                             .newInstance();
        clt.config(ppt);
        return clt;
    }

    public void bindILT(Object ilt){
    }
    public boolean isRequestResponse()  { return false; }

    public boolean isAsyncWriteRequest() { return false; }
    
}
