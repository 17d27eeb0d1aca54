/*
 * Base for servers that serve connections with resources from a pool configured from the server's
 * own properties; subclasses decide in dspMessage how a message uses them.
 */
package sibs.deswin.server;

import sibs.deswin.lib.com.SimpleServer;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.resource.IResource;
import sibs.deswin.lib.resource.ISharedResource;
import sibs.deswin.lib.resource.ResourceContainer;
import sibs.deswin.lib.util.Property;

/**
* Description: ResourceServer
**/
public abstract class ResourceServer extends SimpleServer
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
		// Caps open connections at the container's size, so each connection can hold one resource.
		setMaxConnections(rscContainer.getSize());
	}

	/**
	* Method: start
	**/
	public void start() throws Exception
	{
		// The pool starts before the server accepts connections, and it stops first on stop.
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

	public ISharedResource getResource()  throws Exception
	{
		return rscContainer.getResource();
	}
	
	public IResource[] getNestedResources()
	{
		return rscContainer.getNestedResources();
	}

	/**
	* Method: dspMessage
	**/
	public abstract void dspMessage(SocketIO socket, ByteBuffer bb);
}
