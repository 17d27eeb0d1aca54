/*
 * Runs "DELETE FROM <table>" with the where clause from buildWhere. The table's timestamp-verify
 * setting is copied in the constructor.
 */
package sibs.deswin.lib.dba;

public class SqlDelete extends SqlWhrCommand
{

	public SqlDelete ( SqlTable iTbl )
  {
    super ( iTbl );
    setVerifyTsp(iTbl.getVerifyTsp());
  }
  
	public void exec ( DbaConnect dbc )
	{
		execResultCode = dbc.execUpdate(getCommand().toString());
	}

	public StringBuffer getCommand ()
	{
		StringBuffer sbf = new StringBuffer("DELETE FROM ");
		sbf.append(sqlTable.getTblName());
		return ( buildWhere ( sbf ) );
	}
}
