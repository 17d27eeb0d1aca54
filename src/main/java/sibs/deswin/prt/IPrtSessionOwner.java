/*
 * Contract for a session owner: supplies application and processor names, root paths, log stream
 * and client, and accepts sessions added to or removed from ready.
 */
package sibs.deswin.prt;

import sibs.deswin.lib.util.ILogStream;

public interface IPrtSessionOwner
{
  public String getApplName();
  public String getProcessorName();
  public String getApplRoot();
  public String getApplLogRoot();
  public ILogStream getAppLogStream();
  public IPrtCliente getApplPrtCliente();
  public boolean isProcessor(String key);
  public void addReady(PrtSessao pses);
  public void rmvReady(PrtSessao pses);
}
