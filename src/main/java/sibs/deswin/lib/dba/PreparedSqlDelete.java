/*
 * Builds a DELETE on the table, restricted by the inherited WHERE builder, with the timestamp
 * check on when the table asks for it.
 */
package sibs.deswin.lib.dba;

public class PreparedSqlDelete extends PreparedSqlWhrCommand {

	public PreparedSqlDelete(
		SqlTable iTbl
	) {
		super(iTbl);
		setVerifyTimeStamp(iTbl.getVerifyTsp());
	}

	/*
	 * 
	 * @see PreparedSqlCommand
	 */
	protected StringBuffer getCommand() {

		StringBuffer sbf=new StringBuffer("DELETE FROM ")	;
		sbf.append(sqlTable.getTblName())	;
		return buildWhere(sbf) ;	
	}
}
