/*
 * Contract for a protocol client: register and remove sessions, take byte ranges and status codes
 * per session, and bind an ILT.
 */
package sibs.deswin.prt;

public interface IPrtCliente
{
  public void add(PrtSessao pses);
  public void remove(PrtSessao pses);
  public void write(PrtSessao pses, byte[] buffer, int ofst,int lgt) throws Exception;
  public void infoSessionStatus(PrtSessao pses, int status) throws Exception;
  public void bindILT(Object ilt) throws Exception;
  public boolean isRequestResponse();
}
