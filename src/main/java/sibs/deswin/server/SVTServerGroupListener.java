/*
 * Servlet context listener that builds, starts and publishes ServerGroup resources when the web
 * application starts and stops them when it ends. With the rscgroup parameter, each section of
 * that property file configures one group; otherwise one group is built from the rscdgn, rscdir
 * and rsccfg parameters. Each started group is kept in a list and stored as a context attribute
 * under its property key. Errors are printed and never stop the application from starting.
 */
package sibs.deswin.server;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import sibs.deswin.lib.resource.IResource;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

public class SVTServerGroupListener implements ServletContextListener
{
	/**
	 * Groups that started successfully, in start order; contextDestroyed walks this list and then
	 * clears it.
	 */
	private Vector IResources = new Vector();

	public void contextInitialized(ServletContextEvent sce)
	{
		System.out.println(this + ":contextInitialized:?");
		ServletContext sxt = sce.getServletContext();
		try
		{
			Property rscmap;
			String rscgroup = sxt.getInitParameter("rscgroup");
			if(null != rscgroup)
			{
			  PropertyFile ppf = new PropertyFile(rscgroup);
			  String[] keys = ppf.getKeys();
			  System.out.println("Group:"
				+ ppf.getFile().getAbsolutePath()+"["+keys.length+"]");
			  for(int i=0,l=keys.length; i<l; ++i)
			  {
				// Sections are passed as they are, with no rscdir default, so each one supplies
				// its own.
				addResource(sxt,(Property)ppf.getProperty(keys[i]));
			  }
			}
			else
			{
			  // The rscdgn value becomes the property's key, which later names the context
			  // attribute.
			  rscmap = new Property(sxt.getInitParameter("rscdgn"));
			  String rscdir = sxt.getInitParameter("rscdir");
			  if(null == rscdir)
			  {
			    // Without rscdir the resource directory defaults to the application's WEB-INF
			    // path, and an unpacked-path lookup returning null fails the setup.
			    rscdir = sxt.getRealPath("/WEB-INF/");
			    if(null == rscdir)
			    {
			      throw new Exception("No WEB-INF realPath");
			    }
			  }
			  rscmap.setItem("rscdir",rscdir);
			
			  String rsccfg = sxt.getInitParameter("rsccfg");
			  if(null == rsccfg)
			  {
				throw new Exception("No rsccfg defined.");
			  }
			  rscmap.setItem("rsccfg",rsccfg);
			  addResource(sxt,rscmap);
			}
	    }
		catch(Exception e)
		{
			// Only printed, so a bad configuration leaves no group published while the application
			// still deploys.
			e.printStackTrace();
		}
	  System.out.println(this+":contextInitialized:!");
	}

	private void addResource(ServletContext sxt,Property rscmap)
	{
	  try
	  {
		IResource res = new ServerGroup();
		// The log stream is set before config because ServerGroup.config reads its log directory
		// to default each service's logroot.
		res.setLogStream(new LogStream(new File(rscmap.getItem("rscdir"),"logs"),LogStream.FILE));
		res.config(rscmap);
		res.start();
		// Tracking and publishing happen only after start succeeds; a failure in one group does
		// not stop the others from being added.
		IResources.add(res);
		System.out.println("Add:"+rscmap.toString());
		sxt.setAttribute(rscmap.getKey(),res);
	  }
	  catch(Throwable e)
	  {
		System.out.println("!! Erro:"+rscmap.toString()+" !!");
		e.printStackTrace(System.err);
	  }
	}

	private void removeResource(ServletContext sxt, IResource res)
	{
	  System.out.println("Remove:"+res.getName()+"?");
	  if(null != res)
	  {
		try
		{
		  res.stop();
		  sxt.removeAttribute(res.getName());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	  }
	  System.out.println("Remove:"+res.getName()+"!");
	}

	public void contextDestroyed(ServletContextEvent sce)
	{
		System.out.println(this+":contextDestroyed:?");

		ServletContext sxt = sce.getServletContext();
		IResource res;
		// Groups are stopped in the order they were started, each removal catching its own
		// exceptions so one failure does not skip the rest.
		for(Iterator iter = IResources.iterator();iter.hasNext();)
		{
		  res = (IResource) iter.next();
		  removeResource(sxt,res);
		}
		IResources.removeAllElements();
		System.out.println(this+":contextDestroyed:!");
	}
}
