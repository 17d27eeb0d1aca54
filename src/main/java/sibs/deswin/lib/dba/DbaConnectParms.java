/*
 * Holds the driver, URL, user and password for a database connection, filled from
 * java.util.Properties; the file-based getParams loads the file and passes the result to the
 * Properties-based one, which copies each key into its field.
 */
package sibs.deswin.lib.dba;

import java.io.FileInputStream;
import java.util.Properties;

public class DbaConnectParms {
	/**
	 * DBPRM holds the connection URL, which setUrl stores.
	 */
	private static final String DBParams = "DBPRM";
	private static final String DBDriver = "DBDRV";
	private static final String DBUserid = "DBUSR";
	private static final String DBUsrpsw = "DBPSW";
	private static final String DBDebug  = "DBDBG";
	
	private String driver = null;
	private String conUrl = null;
	private String user = null;
	private String pass = null;
	
	public void setDriver(String pdrv) { driver = pdrv; }
	public void setUrl(String url) {conUrl = url; }
	public void setUser(String usr) {user = usr; }
	public void setPswd(String pwd) {pass = pwd; }
	public String getDriver() { return driver; }
	public String getUrl() {return conUrl; }
	public String getUser() {return user; }
	public String getPswd() {return pass; }

	/**
	 * The file must be in Properties key=value format; a missing or unreadable file makes
	 * FileInputStream or load throw, and the exception goes to the caller.
	 */
	public static DbaConnectParms getParams(String configFileName) throws Exception {
		Properties config = new Properties();
		FileInputStream fis = new FileInputStream(configFileName);
		config.load(fis);
		fis.close();
		return getParams(config);
	}
		
	/**
	 * A key absent from prp leaves its field null, because getProperty returns null for it, and no
	 * value is checked here, so a null driver or URL only fails later, where it is used.
	 */
	public static DbaConnectParms getParams(Properties prp) throws Exception {
		DbaConnectParms dcp = new DbaConnectParms();
		dcp.setDriver(prp.getProperty(DBDriver));
		dcp.setUrl(prp.getProperty(DBParams));
		dcp.setUser(prp.getProperty(DBUserid));
		dcp.setPswd(prp.getProperty(DBUsrpsw));
		prp.getProperty(DBDebug);
		return dcp;
	}
}
