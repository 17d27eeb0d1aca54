/*
 * Resource that loads a property file of service definitions, instantiates each service class by
 * reflection, and starts and stops them together as one group. config must run before start or
 * stop, since it builds the list that both walk. Started services are also kept in a static
 * registry shared by every group in the JVM, which getServers exposes. main runs one group
 * standalone from a configuration file path.
 */
package sibs.deswin.server;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import sibs.deswin.lib.resource.IResource;
import sibs.deswin.lib.resource.SimpleResource;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

public class ServerGroup extends SimpleResource
{
	private static final String thisPackage = "sibs.deswin.server";

	/**
	 * Registry shared by all groups; a service is added once it starts and removed when stopped or
	 * rolled back.
	 */
	private static Vector allServices = new Vector();

	public static Enumeration getServers()
	{
		// Returns an enumeration over a copy, so callers can iterate while services are added or
		// removed.
		return ((Vector)allServices.clone()).elements();
	}

	public final static void addResource(IResource res)
	{
		if (!allServices.contains(res)) allServices.add(res);
	}

	public final static void removeResource(IResource res)
	{
		allServices.remove(res);
	}

	/**
	 * Qualifies bare class names with this package: "Foo" becomes "sibs.deswin.server.Foo" and
	 * ".Foo" becomes the same, while "a.b.Foo" is kept as is.
	 */
	private String discover(String cls)
	{
		StringBuffer sb = new StringBuffer();
		int i = 0;
		if ((i = cls.indexOf(".")) < 1) sb.append(thisPackage);
		if (-1 == i) sb.append(".");
		sb.append(cls);
		return sb.toString();
	}

	private Vector vec = null;

	/**
	* Method: config
	**/
	public void config(Property pp) throws Exception
	{
		super.config(pp);
		//get path of resource config file
		String rscdir = pp.getItem("rscdir");
		String rsccfg = pp.getItem("rsccfg");
		PropertyFile ppf = null;
		if (null == rscdir)
		{
			ppf = new PropertyFile(new File(rsccfg));
		}
		else
		{
			ppf = new PropertyFile(new File(new File(rscdir), rsccfg));
		}
		String[] keys = ppf.getKeys();
		vec = new Vector();
		IResource res = null;
		for (int i = 0, l = keys.length; i < l; ++i)
		{
			Property p = (Property)ppf.getProperty(keys[i]);
			// Each service inherits the group's rscdir and log directory unless its own section
			// sets them.
			if (null != rscdir && null == p.getItem("rscdir")) p.setItem("rscdir", rscdir);
			if (null == p.getItem("logroot")) p.setItem("logroot", _log.getLogDirectory().toString());
			// The srvcls class needs a public no-argument constructor.
			res = (IResource)Class.forName(discover(p.getItem("srvcls"))).newInstance();
			try
			{
				res.config(p);
			}
			catch (Exception e)
			{
				// Logged and rethrown, so one bad section fails the whole group's configuration.
				_log.erro(e);
				throw e;
			}
			vec.addElement(res);
		}
	}

	/**
	* Method: start
	**/
	public void start() throws Exception
	{
		IResource res = null;
		for (int i = 0; i < vec.size(); ++i)
		{
			res = (IResource)vec.elementAt(i);
			System.out.println(getName()+":Start:"+res.getName()+":?");
			try
			{
				res.start();
			}
			catch (Exception e)
			{
				// Rolls back in reverse order only the services already started; the one that
				// failed is not stopped.
				while (--i >= 0)
				{
					res = (IResource)vec.elementAt(i);
					res.stop();
					removeResource(res);
				}
				throw e;
			}
			addResource(res);
			System.out.println(getName()+":Start:"+res.getName()+":!");
		}
		// The group itself is started only after every service started.
		super.start();
	}

	/**
	* Method: stop
	**/
	public void stop() throws Exception
	{
		IResource res = null;
		for (int i = 0; i < vec.size(); ++i)
		{
			res = (IResource)vec.elementAt(i);
			System.out.println(getName()+":Stop:"+res.getName()+":?");
			res.stop();
			removeResource(res);
			System.out.println(getName()+":Stop:"+res.getName()+":!");
		}
		super.stop();
	}

	public static void main(String[] args)
	{
		ServerGroup sg = new ServerGroup();
		Property pp = new Property("SRVGROUP");
		try
		{
			// No rscdir is set, so the path is used as given, relative to the working directory.
			pp.setItem("rsccfg",args[0]);
			LogStream ls = new LogStream(new File("logs"),LogStream.FILE_SCREEN);
			sg.setLogStream(ls);
			sg.config(pp);
			sg.start();
			while(true)
			{
			  // Keeps the main thread alive after start, checking nothing.
			  Thread.sleep(60000l);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
}
