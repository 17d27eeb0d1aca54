/*
 * Hands each request to PtcAsyncUtil.putMessage before the wrapped resource runs, and the reply to
 * getMessage with false afterwards.
 */
package sibs.deswin.server;

import sibs.deswin.lib.com.PtcAsyncUtil;
import sibs.deswin.lib.io.ByteBuffer;

public class MSSResource extends SimpleComResource
{
	
	protected ByteBuffer preExec(ByteBuffer bb)
	  {
		PtcAsyncUtil.putMessage(bb);
		return bb;
	  }
	protected ByteBuffer posExec(ByteBuffer bb)
	  {
		PtcAsyncUtil.getMessage(bb,false);
		return bb;
	  }

}
