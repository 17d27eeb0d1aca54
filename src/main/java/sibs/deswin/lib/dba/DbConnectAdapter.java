/*
 * Gets JDBC connections from a container-managed DataSource found through JNDI; getConnection
 * repeats the lookup of the stored name under the fixed java:comp/env/jdbc/ context on every call,
 * and getDbaConnect wraps that connection in a DbaConnect.
 */
package sibs.deswin.lib.dba;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DbConnectAdapter {
	
	private String dtSourceName = null;
	private static String ctxName = "java:comp/env/jdbc/";	
	
	public DbConnectAdapter(String pDtSourceName) {
		setDtSourceName(pDtSourceName);
	}
	
	public void setDtSourceName(String pdtSourceName) {		 
		dtSourceName = pdtSourceName;
	}
	
	/**
	 * Looks up pCtxName from a fresh InitialContext, then dtSourceName inside it, and closes the
	 * initial context before returning; an unbound name makes the lookup throw.
	 */
	public static DataSource lookup(String pCtxName, String dtSourceName) throws Exception {
		Context initCtx = new InitialContext();			                        
		Context envCtx = (Context) initCtx.lookup(pCtxName);
		DataSource ds =	(DataSource) envCtx.lookup(dtSourceName);
		initCtx.close();
		return ds;
	}
	
	public Connection getConnection() throws Exception {
		return lookup(ctxName, dtSourceName).getConnection();
	}
	
	public DbaConnect getDbaConnect() throws Exception {   
		return new DbaConnect(getConnection());
	}
	
}
