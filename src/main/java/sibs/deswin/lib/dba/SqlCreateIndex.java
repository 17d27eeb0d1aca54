/*
 * Creates an index named "<table>_<suffix>" on the table over the fields given through setFields,
 * and makes it unique when setUnique(true) is set. The suffix and the fields must be set before
 * exec. exec first tries to drop an index of the same name, so running it again replaces the
 * index.
 */
package sibs.deswin.lib.dba;

public final class SqlCreateIndex extends SqlCommand
{

  private String indexSuffix = null;
  
  private boolean indexUnique = false;

  public SqlCreateIndex ( SqlTable iTbl )
  {
    super ( iTbl );
  }
  
  public final void setIndexSufix ( String sfx )
  {
    indexSuffix = sfx;
  }
  
  public final void setUnique( boolean unq )
  {
    indexUnique = unq;
  }
  
  private final void dropIndex ( DbaConnect dbc )
  {
    StringBuffer sbf = new StringBuffer();
    sbf.append("DROP INDEX ");
    sbf.append(sqlTable.getTblName());
    sbf.append("_");
    sbf.append(indexSuffix);
    
    // The " ON <table>" clause is added only when getDb2Optimize returns 0.
    if (0 == dbc.getDb2Optimize() )
    {
        sbf.append(" ON ");
        sbf.append(sqlTable.getTblName());
    }
    
    // Any failure is swallowed, so exec still goes on to the create step when no old index exists.
    try
    {
      dbc.execUpdate(sbf.toString()); // If Error ignore
    }
    catch ( Exception e )
    {}
  }
  
  /**
   * For example, table T, suffix IX1, unique, fields A and B give "CREATE UNIQUE INDEX T_IX1 ON T
   * (A,B)".
   */
  public final StringBuffer genSqlCommand ( DbaConnect dbc )
  {
    StringBuffer sbf = new StringBuffer();
    sbf.setLength(0);
    if ( indexUnique )
      sbf.append("CREATE UNIQUE INDEX ");
    else
      sbf.append("CREATE INDEX ");
    sbf.append(sqlTable.getTblName());
    sbf.append("_");
    sbf.append(indexSuffix);
    sbf.append(" ON ");    
    sbf.append(sqlTable.getTblName());
    sbf.append(" (");
    buildFieldList(sbf,fields);
    sbf.append(")");
    return ( sbf );
  }
  
  public final void exec ( DbaConnect dbc )
  {
    dropIndex ( dbc );
    dbc.execUpdate(genSqlCommand(dbc).toString());
  }

}
