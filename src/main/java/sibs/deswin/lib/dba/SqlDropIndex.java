/*
 * Drops the index named after the table plus "_" and the suffix, for example "DROP INDEX T_IX ON
 * T" for table T and suffix IX. The suffix must be set before exec.
 */
package sibs.deswin.lib.dba;

public class SqlDropIndex extends SqlCommand
{

  private String indexSuffix = null;
  
  public SqlDropIndex ( SqlTable iTbl )
  {
    super ( iTbl );
  }
  
  public void setIndexSufix ( String sfx )
  {
    indexSuffix = sfx;
  }
  
  public void exec ( DbaConnect dbc )
  {
    StringBuffer sbf = new StringBuffer();
    sbf.append("DROP INDEX ");
    sbf.append(sqlTable.getTblName());
    sbf.append("_");
    sbf.append(indexSuffix);
    sbf.append(" ON ");
    sbf.append(sqlTable.getTblName());
    dbc.execUpdate(sbf.toString());
  }

}
