/*
 * Serves each received buffer with a resource from its own pool: preExec yields an action code,
 * the resource processes the buffer in place, and posExec receives that code before the reply goes
 * back on the same socket.
 */
package sibs.deswin.server;

import sibs.deswin.lib.com.SimpleServer;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.resource.IComResource;
import sibs.deswin.lib.resource.IResource;
import sibs.deswin.lib.resource.ISharedResource;
import sibs.deswin.lib.resource.ResourceContainer;
import sibs.deswin.lib.util.Property;

public class PooledComServer extends SimpleServer
{

	private ResourceContainer rscContainer = new ResourceContainer();

	/**
	* Method: config
	**/
	public void config(Property pp) throws Exception
	{
		super.config(pp);
		rscContainer.setLogStream(_log);
		rscContainer.config(this._ppt,this.getClass().getClassLoader());
	}

	/**
	* Method: start
	**/
	public void start() throws Exception
	{
		rscContainer.start();
		super.start();
	}

	/**
	* Method: stop
	**/
	public void stop() throws Exception
	{
		rscContainer.stop();
		super.stop();
	}

	/**
	* Process recived buffer.
	**/
	public void dspMessage(SocketIO socket, ByteBuffer bb)
	{
		IComResource res = null;
		try
		{
			int action = preExec(bb);
			res = (IComResource)rscContainer.getResource();
			// The resource is unlocked right after exec and then cleared, so posExec and the write
			// run without holding it and the finally block does not unlock it twice.
			int rtc = res.exec(bb);
			((ISharedResource)res).unlock();
			res = null;
			// A result of zero or less sends nothing and leaves the socket open.
			if (rtc > 0)
			{
				posExec(bb, action);
				socket.write(bb);
			}
		}
		catch(Exception e)
		{
			// Any failure, including one in the hooks, closes the connection.
			socket.close();
			_log.erro(e.toString());
		}
		finally
		{
			if(null != res)
			{
				((ISharedResource)res).unlock();
			}
		}
	}

	protected int preExec(ByteBuffer bb) throws Exception
	{
		return 0;
	}

	protected ByteBuffer posExec(ByteBuffer bb, int action) throws Exception
	{
		return bb;
	}

	public IResource[] getNestedResources()
	{
		return rscContainer.getNestedResources();
	}
}
