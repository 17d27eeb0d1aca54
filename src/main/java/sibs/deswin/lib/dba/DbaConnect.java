/*
 * Wraps one JDBC Connection and a single reusable Statement, opened either through DriverManager
 * from DbaConnectParms or from a Connection handed in. Queries and updates run as plain SQL
 * strings on that one Statement, so a new query closes the previous ResultSet. Commit and rollback
 * act only when auto-commit is off, and freeConnection closes everything, after which
 * getConnection reopens from the stored parameters. SQL errors are logged through the log stream,
 * or printed when none is set, prefixed with the request token and resource name.
 */
package sibs.deswin.lib.dba;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import sibs.deswin.lib.util.ILogStream;

public class DbaConnect implements IDBAResource {
	/**
	 * Static, so setDebug turns SQL echoing on or off for every DbaConnect in the JVM at once.
	 */
	private static boolean isDebug = false;

	public static void setDebug(boolean dbg) {
		isDebug = dbg;
	}

	public static void setDriver(String driver) {
		try {
			// Failures are printed and swallowed, so a bad driver class may only show up later as
			// a connection error.
			DriverManager.registerDriver((Driver) Class.forName(driver).newInstance());
		}
		catch (Throwable t) {
			System.out.println("dbconnect:setDriver:"+t);
		}	
	}

	private boolean bAutoCommit = false;
	private Connection dbConnection = null;
	private DbaConnectParms dbConnParms = null;
	private Statement dbstatement = null;
	private ILogStream logStream = null; 	
	/**
	 * One-shot row limit: execQuery applies it and resets it to 0, meaning no limit, so setMaxRows
	 * affects only the next query.
	 */
	private int maxRowsSelect = 0;		
	private String reqTknInfo = ""; 
	private String rscName = "";
	/**
	 * -1 means not yet checked; vfyMetadata sets 0 when the driver name lacks DB2 and a positive
	 * value when it contains it.
	 */
	private int db2Optimize = -1;

	public DbaConnect() {
	}

	public DbaConnect(Connection pconn) throws Exception {
		setConnection(pconn);
	}	
	
	public DbaConnect (DbaConnectParms dcp) throws Exception {
		dbConnParms = dcp;
		setDriver(dcp.getDriver());
		openConnection();		
	}

	public DbaConnect (DbaConnectParms dcp, boolean autocommit) throws Exception {
		dbConnParms = dcp;
		setDriver(dcp.getDriver());
		bAutoCommit = autocommit;
		openConnection();		
	}
	
	public void setConnection(Connection pconn) throws Exception {
		dbConnection = pconn;
		dbstatement = pconn.createStatement();
		// Metadata is read only on the first connection, so a reused instance keeps its earlier
		// DB2 flag.
		if (-1 == db2Optimize) {
			vfyMetadata(pconn.getMetaData());
		}		
	}

	private void openConnection() throws Exception {  
		try {
			dbConnection = DriverManager.getConnection(dbConnParms.getUrl(),
													   dbConnParms.getUser(), 
													   dbConnParms.getPswd());
			// setAutoCommit logs and swallows its SQLException, so a failure there leaves
			// bAutoCommit unchanged without aborting the open.
			setAutoCommit(bAutoCommit);
			if (isDebug) {
				DatabaseMetaData dma = dbConnection.getMetaData();
				debug("Connected to " + dma.getURL());
				debug("Driver       " + dma.getDriverName());
				debug("Version      " + dma.getDriverVersion());
				debug(dma.getDatabaseProductName() + dma.getDatabaseProductVersion());
				if (-1 == db2Optimize) {
					vfyMetadata(dma);
				}
			}
			else
			if (-1 == db2Optimize) {
				vfyMetadata(dbConnection.getMetaData());
			}				
			dbstatement = dbConnection.createStatement();
		} catch (SQLException ex) {
			DbcSqlException(ex);
			throw ex;
		}
	}
	
	public void close() {
		
		if (null != dbstatement) {
			try {
				dbstatement.close();
			}
			catch (SQLException ec) {
				DbcSqlException(ec);	
			}
			dbstatement = null;
		}
		
		if (null != dbConnection) {
			try {
				dbConnection.close();
				// isClosed is read after close only to log that the close took effect.
				if (isDebug) debug("Connection:Closed:"+dbConnection.isClosed());
			} catch (SQLException ec) {
				DbcSqlException(ec);
			}		
			dbConnection = null;
		}
	}

	public void commit() throws SQLException {
		if (null != dbConnection) {
			try {
				// With auto-commit on, nothing is pending and JDBC rejects commit, so the call is
				// skipped.
				if (!dbConnection.getAutoCommit()) dbConnection.commit();
			} catch (SQLException ex) {
				DbcSqlException(ex);
				throw ex;
			}
		}
	}
	
	public void commitAndFreeConnection() throws SQLException {
		try {
			commit();
		} finally {
			// finally closes the connection even when commit throws, and the exception still
			// propagates.
			freeConnection();
		}
	}

	public void DbcSqlException (SQLException exc) {
		// Follows the getNextException chain so every chained SQL error is logged, not only the
		// first.
		while (null != exc) {
			debugError("SQLState:"  + exc.getSQLState() +
						"Vendor:"   + exc.getErrorCode() + 
						"Message:"  + exc.getMessage());
			exc = exc.getNextException();
		}
	}

	public void DbcSqlWarning (SQLWarning wrn) {
		while (null != wrn) {
			debugError("SQLState:"  + wrn.getSQLState() + 
						"Vendor:"   + wrn.getErrorCode() +
						"Message:"  + wrn.getMessage());
			wrn = wrn.getNextWarning();
		}
	}
	
	private void debug(String str) {
		if (null != logStream) {
			logStream.info(reqTknInfo, rscName + ":" + str);
		}
		else {
			System.out.println(reqTknInfo + ":" + rscName + ":" + str);
		}
	}
	
	private void debugError(String str) {
		if (null != logStream) {
			logStream.erro(reqTknInfo, rscName + ":" + str);
		}
		else {
			System.out.print(":Err:");
			System.out.println(reqTknInfo + ":" + rscName + ":" + str);
		}
	}

	public ResultSet execQuery(String cmd) throws SQLException {
		if (isDebug) debug (cmd);
		dbstatement.setMaxRows(maxRowsSelect);
		// Reset before executing, so the limit is cleared even if the query throws.
		maxRowsSelect = 0;
		return dbstatement.executeQuery(cmd);
	}

	/**
	 * SQL errors are logged and 0 is returned, the same value as an update that matched no rows.
	 */
	public int execUpdate(String cmd) {
		int rtc = 0;
		try {
			if (isDebug) debug (cmd);
			// Updates run with no row limit, and a pending setMaxRows value stays in place for the
			// next query.
			dbstatement.setMaxRows(0);
			rtc = dbstatement.executeUpdate(cmd);
		} catch (SQLException ex) {
			debugError (cmd);
			DbcSqlException(ex);
		}
		return rtc;
	}

	public void freeConnection() {
		close();
	}
	
	public DbaConnect getConnection() throws Exception {
		if (null == dbConnection) {openConnection();}
		return this;
	}
	
	public DbaConnectParms getConnectParms() {
		return dbConnParms;
	}
	
	public Connection getDbcConnection() {
		return dbConnection;
	}
	
	public ILogStream getLogStream() {
		return logStream;
	}

	public void rollback() {
		if (null != dbConnection) {
			try {
				if (!dbConnection.getAutoCommit()) {dbConnection.rollback();}
			}
			catch (SQLException ex) {
				DbcSqlException(ex);
			}
		}
	}

	public void rollbackAndFreeConnection() {
		rollback();
		freeConnection();
	}
	
	public void setAutoCommit(boolean autocommit) {
		try {
			dbConnection.setAutoCommit(autocommit);
			bAutoCommit = autocommit;
		}
		catch (SQLException ex) {
			DbcSqlException(ex);
		}
	}
	
	public void setLogStream(ILogStream log) {
		logStream = log;
	}
	
	public void setMaxRows(int maxRows) {
		maxRowsSelect = maxRows;
	}
	
	public void setReqTknInfo(String preqTknInfo) {
		reqTknInfo = preqTknInfo;
	}

	public void setResourceName(String prscName) {
		rscName = prscName;
	}

	/**
	 * Closing the old Statement also closes its open ResultSet; if making a new one fails, the
	 * connection is closed and reopened from the parameters, and a failed reopen is swallowed.
	 */
	public void stmtRecycle() {
		try {
			if (null != dbstatement) dbstatement.close();
			dbstatement = dbConnection.createStatement();
		}
		catch (SQLException ex) {
			DbcSqlException(ex);
			try {close(); openConnection();} catch (Exception ex1) {}
		}
	}

	public String toString() {
		if (null != dbConnection) {                         
			return  dbConnection.toString();
		}	
		return  super.toString()+":closed!";
	}	
	
	private void vfyMetadata(DatabaseMetaData dma) throws Exception {
		// indexOf returns -1 when DB2 is absent, giving 0; a name like "IBM DB2 JDBC" has DB2 at
		// index 4, giving 5.
		db2Optimize = 1 + dma.getDriverName().indexOf("DB2");
	}
	
	protected int getDb2Optimize() {
		return db2Optimize;
	}

	/**
	 * Null-safe static helpers, so callers can release a connection that may never have been
	 * obtained.
	 */
	public static void commitAndFreeConnection(DbaConnect dbc) throws SQLException {
		if (null != dbc) dbc.commitAndFreeConnection();
	}

	public static void rollbackAndFreeConnection(DbaConnect dbc) {
		if (null != dbc) dbc.rollbackAndFreeConnection();
	}	

	public static void freeConnection(DbaConnect dbc) {
		if (null != dbc) {dbc.freeConnection();}
	}
}
