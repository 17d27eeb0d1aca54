/*
 * Serves each message with one pooled resource and writes the processed buffer back as the reply.
 */
package sibs.deswin.server;

import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.resource.IComResource;
import sibs.deswin.lib.resource.ISharedResource;

/**
|* Description: Simple message management server.
**/


public class SimpleComServer extends ResourceServer
{
	/**
	|* Method: dspMessage
	|*
	|* @see ResourceServer#dspMessage
	**/
	public void dspMessage(SocketIO socket, ByteBuffer bb)
	{
		IComResource res = null;
		try
		{
			res = (IComResource) getResource();
			// Unlocking right after exec and clearing res keeps the finally block from unlocking
			// twice.
			int len = res.exec(bb);
			((ISharedResource) res).unlock();
			res = null;
			if (len > 0)
			{
				socket.write(bb);
			}
			else
			{
				// A result of zero or less is treated as a failure: the socket is closed and the
				// error is logged.
				throw new Exception("res.exec() no Data");
			}
		}
		catch (Exception e)
		{
			socket.close();
			_log.erro(e.toString());
		}
		finally
		{
			if (null != res)
			{
				((ISharedResource) res).unlock();
			}
		}
	}
}
