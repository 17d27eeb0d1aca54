/*
 * Looks up a JNDI DataSource under java:comp/env plus the key, once per key, and caches the
 * adapter in the static map or a caller-supplied one so later calls reuse it. Each getConnection
 * asks the DataSource for a new Connection set to read-committed isolation, and getDbaConnect
 * wraps that in a fresh DbaConnect.
 */
package sibs.deswin.lib.dba;

import java.sql.Connection;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DbaConnectAdapter {
	
	private static final HashMap<String,DbaConnectAdapter> htDca = new HashMap<String,DbaConnectAdapter>();
	private  DataSource ds;
	
	public static DbaConnectAdapter getInstance(String key) throws Exception {
		DbaConnectAdapter dca = htDca.get(key);
		if (null == dca){
			dca = new DbaConnectAdapter(key);
			htDca.put(key, dca);
		}
		return dca; 
	}
	

	public static DbaConnectAdapter getInstance(String key, HashMap<String,DbaConnectAdapter> hm) throws Exception {
		DbaConnectAdapter dca = hm.get(key);
		if (null == dca){
			dca = new DbaConnectAdapter(key);
			hm.put(key, dca);
		}
		return dca; 
	}	
		
	private DbaConnectAdapter(String key) throws NamingException {
		InitialContext initCtx = new InitialContext();
		try {
			ds =	(DataSource) initCtx.lookup("java:comp/env/" + key);
		}
		finally{
			// The context is closed even when the lookup fails, and a failed lookup caches nothing
			// because the constructor throws before put.
			initCtx.close();
		}
	}
	
	
	public Connection getConnection() throws Exception {
		Connection conn = ds.getConnection();
		conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		return conn;
	}
	
	public DbaConnect getDbaConnect() throws Exception {   
		return new DbaConnect(getConnection());
	}
	
	public void setDbaConnect(DbaConnect dbc) throws Exception {   
		 dbc.setConnection(getConnection());
	}		
	
}
