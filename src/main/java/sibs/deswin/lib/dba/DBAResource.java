/*
 * Wraps one DbaConnect as a container resource: start builds it from the parameter file named by
 * the dbacfg property, resolved under rscdir when that is set, with debug on and auto-commit off.
 * Commit, rollback and free recycle its statement and then call the inherited unlock, leaving the
 * connection open; only stop closes it.
 */
package sibs.deswin.lib.dba;

import java.io.File;
import java.sql.SQLException;

import sibs.deswin.lib.resource.SimpleResource;

public class DBAResource extends SimpleResource implements IDBAResource {
	
	private DbaConnect dbc = null;
	
	public DBAResource() {
		super();
	}
	
	public void start() throws Exception {		
	
		String dir = _ppt.getItem("rscdir"); 
		String cfg = _ppt.getItem("dbacfg");
		
		File fil = null;
		
		if (null == dir) {
			fil = new File(cfg);
		}
		else {
			fil = new File(new File(dir), cfg); 
		}
				
		DbaConnectParms _dcp = DbaConnectParms.getParams(fil.toString());
		DbaConnect.setDebug(true);
		dbc = new DbaConnect(_dcp);
		dbc.setResourceName(getName());
		dbc.setLogStream(_log);
		dbc.setAutoCommit(false);
		super.start();

	}	
	
	public void stop() throws Exception {
		
		// The statement is recycled and unlock is called before the connection closes; dbc is then
		// null, so start must run again before any other method here is called.
		freeConnection();
		dbc.close();
		dbc = null;
		super.stop();
	}

	public DbaConnect getConnection() {
		dbc.setLogStream(_log);
		return dbc;
	}	

	public void commitAndFreeConnection() throws SQLException {
		dbc.commit();
		freeConnection();
	}

	public void rollbackAndFreeConnection() {
		dbc.rollback();
		freeConnection();
	}

	public void freeConnection() {
		dbc.stmtRecycle();
		unlock();
	}
	
	public void setReqTknInfo(String preqTknInfo) {
		dbc.setReqTknInfo(preqTknInfo);
	}

}
