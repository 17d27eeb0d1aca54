/*
 * Gateway that keeps a bound PrtIltEmissor; adding a client reports status 1 and logs, removal
 * unregisters from a bound emissor and logs.
 */
package sibs.deswin.prt;

public class PrtClientReqGateway extends PrtSrvGateway
{
 private PrtIltEmissor ilt = null;
 public PrtClientReqGateway()
 {
 }
 public void addClient() throws Exception
 {
   infoSessionStatus(ses,1);
   ses.info("CLT:RADD:"+this);
 }
 public void bindILT(Object pilt)
 {
   ilt = (PrtIltEmissor) pilt;
 }
 public void removeClient() throws Exception
 {
  // With no emissor bound, only the log line runs.
  if(null != ilt)
    ilt.removeClient(this);
  ses.info("CLT:RRMV:"+this);
 }
}
