package sibs.deswin.lib.dba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.Mensagem;

/**
 * The SQL text is built on the first toString and kept. Building it calls recycle, so collections
 * set after that no longer change the command.
 */
public abstract class PreparedSqlCommand {
	protected SqlTable sqlTable;
	protected SqlFieldCollection fields;
	private String sqlCommand;
	protected int indexTimeStamp;
	
	public PreparedSqlCommand(SqlTable iTbl) {
		sqlTable=iTbl;
		DdFieldBase dd=(DdFieldBase)sqlTable.getTblTimeStp();
		if (null != dd) {
			// -1 means the table has no timestamp field; otherwise this is the timestamp field's
			// order in the data structure.
			indexTimeStamp=dd.getOrder();
		} else {
			indexTimeStamp=-1;
		}
	}
	
	/**
	 * 
	 * @param pFields the fields for the value's bind set
	 */
	public void setFields(SqlFieldCollection pFields) {
		fields=pFields;
	}

	public SqlTable getSqlTable() {
		return sqlTable;
	}
	public SqlFieldCollection getFields() {
		return fields;
	}
	
	/**
	 * executes the current SQL command
	 * 
	 * @param con the connection where the PreparedStatement 
	 * that is used to execute the SQL command was retrieved
	 * @return the number of rows affected by the execution of query
	 * @throws Exception if an error occurs violating a ORA- or other DBS error
	 */
	public int executeUpdate(Connection con) throws Exception {
		// Each call prepares a new statement, which the overload below closes.
		return executeUpdate(con.prepareStatement(toString()),sqlTable.getDtaStruct());
	}
	
	/**
	 * executes the current SQL command
	 * 
	 * @param ps the PreparedStatement that is used to execute the SQL command
	 * @param msg the message that contains values to clause where
	 * @return the number of rows affected by the execution of query
	 * @throws Exception if an error occurs violating a ORA- or other DBS error
	 */
	public int executeUpdate(PreparedStatement ps,Mensagem msg) throws Exception {
		int rtc=0;
		try {
			buildFieldValues(ps,msg);
			rtc=ps.executeUpdate();
		} finally {
			// Runs even when binding or execution throws, so no statement is left open on the
			// connection.
			ps.clearParameters();
			ps.close();
		}
		return rtc;
	}

	/**
	 * executes the current SQL Select command
	 * 
	 * @param con the connection where the PreparedStatement 
	 * that is used to execute the SQL command was retrieved
	 * @return a ResultSet object that contains the data produced by the query
	 * @throws Exception if an error occurs violating a ORA- or other DBS error
	 */
	public ResultSet executeQuery(Connection con) throws Exception {
		// Unlike executeUpdate, this path does not close the statement; a subclass that returns a
		// ResultSet must keep it open.
		return executeQuery(con.prepareStatement(toString()),sqlTable.getDtaStruct());
	}

	
	/**
	 * executes the current SQL Select command
	 * 
	 * @param ps the PreparedStatement that is used to execute the command
	 * @param msg the message that contains values to clause where
	 * @return a ResultSet object that contains the data produced by the query
	 * @throws Exception if an error occurs violating a ORA- or other DBS error
	 */
	public ResultSet executeQuery(PreparedStatement ps,Mensagem msg) throws Exception {
		buildFieldValues(ps,msg);
		return executeQuery(ps);
	}

	protected ResultSet executeQuery(PreparedStatement ps) throws Exception {
		// The base class has no query support and always throws with the statement text. Only an
		// overriding subclass returns rows.
		throw new Exception(ps.toString());
	}
	
	/**
	 * @return Returns the SQL Command
	 */
	protected abstract StringBuffer getCommand();
	
	/*
	 * Bind the value of a field to a statement parameter
	 * @param ps the Prepared Statement
	 * @param i the parameter index
	 */
	public void setValue(PreparedStatement ps,int i,DdFieldBase dd) 
		throws SQLException {

		switch(dd.getType()) {
			case 1:
				// The field length picks the setter: below 9 binds int, 9 to 17 binds long, 18 and
				// up binds BigDecimal. For example, length 12 binds a long. Only the last branch
				// needs the DdFieldNumerico cast.
				int flgt=dd.getLength();
				if (flgt<9)
					ps.setInt(i,dd.getInt());
				else if (flgt<18)
					ps.setLong(i,dd.getLong());
				else
					ps.setBigDecimal(i,((DdFieldNumerico)dd).toBigDecimal());
				break;
			case 0:
				if (dd.isModifier(DdFieldBase.BIN))
					ps.setBytes(i,dd.toByteArray());
				else
					ps.setString(i,dd.toString());
				break;
			case 2:
				ps.setDouble(i,dd.getDouble());
				break;
			// Types other than 0, 1 and 2 leave parameter i unbound.
			default:
		}
	}

	protected abstract void buildFieldValues(PreparedStatement ps,Mensagem msg) 
		throws SQLException;
	
	protected void recycle() {
		fields=null;
	}

	public String toString() {
		
		if (null == sqlCommand ) {
			sqlCommand=getCommand().toString();
			recycle();
		}
		return sqlCommand;
	}

}
