/*
 * Abstract client base that reports request-response mode and leaves the two-buffer write to
 * subclasses.
 */
package sibs.deswin.prt;

public abstract class ReqRspPrtClient extends SimplePrtClient implements IPrtReqRspCliente {
    /**
     * Takes a request slice and a reply slice, each given as array, offset and length.
     */
    public abstract void write(PrtSessao ses,byte[]ereq,int eofs,int elgt,byte []rep,int sofs,int slgt) throws Exception;

    public boolean isRequestResponse()  { return true; }
}
