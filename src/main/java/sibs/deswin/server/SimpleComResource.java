/*
 * Wraps a communication resource whose class is named by the rsccls property and runs each buffer
 * through it, with preExec and posExec as hooks that subclasses override to transform the request
 * and the reply.
 */
package sibs.deswin.server;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.resource.IComResource;
import sibs.deswin.lib.resource.IResource;
import sibs.deswin.lib.resource.SimpleResource;

/**
* Description:SimpleComResource
**/
public class SimpleComResource extends SimpleResource implements IComResource
{
	private IComResource icomResource = null;

  /**
   * Method: start
  **/
  public void start() throws Exception
  {
    IResource res = (IResource)Class.forName(_ppt.getItem("rsccls")).newInstance();
    res.config(_ppt);
	res.setLogStream(_log);
	res.start();
	icomResource = (IComResource)res;
    super.start();
  }

  /**
   * Method: stop
  **/
  public void stop() throws Exception
  {
    ((IResource)icomResource).stop();
	super.stop();
  }
  
  
  public int exec(ByteBuffer ibb) throws Exception
  {
	// The delegate gets preExec's result, but posExec gets the original buffer; a positive result
	// becomes the reply's length.
	int rtc = icomResource.exec(preExec(ibb));
	if(rtc > 0)
	{
	  rtc = posExec(ibb).getLength();
	}
	return rtc;
  }

  protected ByteBuffer preExec(ByteBuffer ibb)
  {
	return ibb;
  }
  protected ByteBuffer posExec(ByteBuffer ibb)
  {
	return ibb;
  }

}
