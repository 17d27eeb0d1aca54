/*
 * Runs SqlTable and SqlCommand operations against one DbaConnect held for the length of a
 * transaction. startTransaction takes that connection either from a ResourceContainer, which wins
 * when set, or from a JNDI-backed DbaConnectAdapter. commitTransaction, rollbackTransaction and
 * freeConnection then release it through the resource handle or act on the bare connection. The
 * plain operations expect startTransaction to have run first, while the Atomic variants wrap one
 * operation in their own start and commit or rollback, and write operations stamp the table with
 * the user id first.
 */
package sibs.deswin.lib.dba;

import sibs.deswin.lib.resource.ResourceContainer;
import sibs.deswin.lib.util.ILogStream;

public class DBASqlAdapter {

	private ILogStream log;
	private DbaConnectAdapter dbaConnectAdapter;
	private ResourceContainer rsc;
	private IDBAResource idbarsc;
	private DbaConnect dba;
	private String userID;

	
	public DBASqlAdapter() {
	}	
	
	public void setLogStream(ILogStream plog) {
		log = plog;
	}
	
	public void setDbaConnect(DbaConnect dbaconnect) {
		dba = dbaconnect;
	}

	public DbaConnect getDbaConnect() {
		return dba;
	}

	public void setResourceContainer(ResourceContainer prsc) {
		rsc = prsc;
	}
	
	public void setJNDIResource(String name) throws Exception {
		dbaConnectAdapter = DbaConnectAdapter.getInstance(name);		
	}
	
	public void setUserId(String pusr) {
		userID = pusr;
	}
	
	/**
	 * The copy shares the JNDI adapter, container, user id and log stream but not idbarsc or dba,
	 * so it can run its own transaction.
	 */
	public DBASqlAdapter cloneDBASqlAdapter() {
		DBASqlAdapter clone = new DBASqlAdapter();
		clone.dbaConnectAdapter = dbaConnectAdapter;
		clone.setResourceContainer(rsc);
		clone.setUserId(userID);
		clone.setLogStream(log);
		return clone;
	}
	
	public void startTransaction() throws Exception {
		// If neither source is set, dba keeps whatever setDbaConnect gave it and idbarsc stays
		// null.
		if (null != rsc) {
			rsc.setLogStream(log);
			idbarsc = (IDBAResource) rsc.getResource(100, 10);
			dba = idbarsc.getConnection();
		}
		else
		if (null != dbaConnectAdapter) {
			dba = dbaConnectAdapter.getDbaConnect();
			// The DbaConnect is its own release handle, so a later commit or rollback through
			// idbarsc also closes this connection.
			idbarsc = dba;
			dba.setAutoCommit(false);
			dba.setLogStream(log);
		}

	}

	public void commitTransaction() throws Exception {
		// Both references are cleared after release so the bare-connection branch below is
		// skipped.
		if (null != idbarsc) {
			idbarsc.commitAndFreeConnection();
			idbarsc = null;
			dba = null;
		}
		// Reached only when dba came from setDbaConnect without a resource handle; that connection
		// is committed but left open.
		if (null != dba) {
			dba.commit();
		}
	}

	public void rollbackTransaction() throws Exception {
		if (null != idbarsc) {
			idbarsc.rollbackAndFreeConnection();
			idbarsc = null;
			dba = null;
		}
		if (null != dba) {
			dba.rollback();
		}
	}
	
	public void freeConnection() {
		if (null != idbarsc) {
			idbarsc.freeConnection();
			idbarsc = null;
			dba = null;
		}
		// A connection given through setDbaConnect is closed here, unlike in commitTransaction,
		// which leaves it open.
		if (null != dba) {
			dba.close();
			dba = null;
		}
	}	

	public boolean select(SqlTable tbl) throws Exception {
		return tbl.selectPKey(dba);
	}

	public int insert(SqlTable tbl) throws Exception {
		tbl.setUserId(userID);
		return tbl.insert(dba);
	}
	
	public int insertUpdate(SqlTable tbl) throws Exception {
		tbl.setUserId(userID);
		return tbl.insertUpdate(dba);
	}

	public int update(SqlTable tbl) throws Exception {
		tbl.setUserId(userID);
		return tbl.updatePKey(dba);
	}
	
	public int updateInsert(SqlTable tbl) throws Exception {
		tbl.setUserId(userID);
		return tbl.updateInsert(dba);
	}

	public int delete(SqlTable tbl) throws Exception {
		return tbl.deletePKey(dba);
	}
	
	public SqlSelect selectOrderPKey(SqlTable tbl) throws Exception {
		return tbl.selectOrderPKey(dba);
	}	

	/**
	 * No commit or rollback is issued; the connection is only released, whether or not the select
	 * succeeds.
	 */
	public void selectAtomic(SqlTable tbl) throws Exception {
		try {
			startTransaction();
			tbl.selectPKey(dba);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			freeConnection();
		}
	}

	public void insertAtomic(SqlTable tbl) throws Exception {
		try {
			startTransaction();
			tbl.setUserId(userID);
			// A row count below 1 is treated as failure so the catch rolls back; the other Atomic
			// writes ignore their counts.
			if (tbl.insert(dba) < 1)
				throw new Exception("SqlTable:" + tbl.getTblName() + " ins error");
			commitTransaction();
		}
		catch (Exception e) {
			// When a resource handle was taken, rollbackTransaction also releases the connection
			// before the exception is rethrown.
			rollbackTransaction();
			throw e;
		} 
	}
	
	public void insertUpdateAtomic(SqlTable tbl) throws Exception {
		try {
			startTransaction();
			tbl.setUserId(userID);
			tbl.insertUpdate(dba);
			commitTransaction();
		}
		catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}	

	public void updateAtomic(SqlTable tbl) throws Exception {
		try {
			startTransaction();
			tbl.setUserId(userID);
			tbl.updatePKey(dba);
			commitTransaction();
		}
		catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}
	
	public void updateInsertAtomic(SqlTable tbl) throws Exception {
		try {
			startTransaction();
			tbl.setUserId(userID);
			tbl.updateInsert(dba);
			commitTransaction();
		}
		catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}	

	public void deleteAtomic(SqlTable tbl) throws Exception {
		try {
			startTransaction();
			tbl.deletePKey(dba);
			commitTransaction();
		}
		catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}
	
	public void exec(SqlCommand cmd) throws Exception {
		// The user id goes onto the command's table, since exec itself takes only the connection.
		cmd.getSqlTable().setUserId(userID);		
		cmd.exec(dba);
	}
	
	public void exec(SqlCommand cmd, String exec) throws Exception {
		cmd.getSqlTable().setUserId(userID);		
		cmd.exec(dba, exec);
	}

}
