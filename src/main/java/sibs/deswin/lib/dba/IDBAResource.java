package sibs.deswin.lib.dba;

import java.sql.SQLException;

import sibs.deswin.lib.util.ILogStream;

/**
 * Hands out a DbaConnect and ends its use by commit, by rollback or by a plain release.
 */
public interface IDBAResource {

	public abstract DbaConnect getConnection() throws Exception;

	public abstract void commitAndFreeConnection() throws SQLException;

	public abstract void rollbackAndFreeConnection();

	public abstract void freeConnection();


	/**
	 * 	
	 * @param pMs the log stream
	 */
	public abstract void setLogStream(ILogStream pMs);

	/**
	 * Set request info to application
	 * 
	  * @param token the information to set
	 * 
	 */
	public abstract void setReqTknInfo(String token);

}
