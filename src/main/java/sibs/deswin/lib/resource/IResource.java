/*
 * Lifecycle contract for a named resource that is configured from a Property, then started,
 * stopped, reloaded or recycled, and that reports its status, timestamp and optional nested
 * resources.
 */
package sibs.deswin.lib.resource;

import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.Property;

public interface IResource {

	//---- keys used

	public final static String _RSC_Design = "rscdgn";
	public final static String _RSC_Classe = "rsccls";
	public final static String _RSC_CfgDir = "rscdir";
	public final static String _RSC_LogDir = "rsclog";
	public final static String _RSC_Config = "rsccfg";
	public final static String _RSC_Groups = "rscgroup";
	public final static String _RSC_System = "rscsys";

	public String getName();
	public String getDesignation();
	public int getStatus();
	public long getTimeStamp();
	public void setLogStream(ILogStream log);
	public void config(Property ppt) throws Exception;
	public IResource[] getNestedResources();
	public Property getConfig();
	public void start() throws Exception;
	public void stop() throws Exception;
	public void reload() throws Exception;
	public void recycle() throws Exception;

} //-----
