/*
 * Base class for SQL commands that act on one SqlTable. It holds the table, an optional field
 * collection and the code returned by the last update. Subclasses implement exec(dbc), usually
 * building statement text with the buildFieldList helpers and then running it through exec(dbc,
 * cmd) or dbc.execUpdate.
 */
package sibs.deswin.lib.dba;

import java.sql.SQLException;
import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.IfElement;

public abstract class SqlCommand
{
  protected SqlTable sqlTable = null;

  protected SqlFieldCollection fields = null;
  
  /**
   * Set from dbc.execUpdate by exec; stays 0 until a command has run.
   */
  protected int execResultCode = 0;
  
  public SqlCommand ( SqlTable iTbl )
  {
    sqlTable = iTbl;
  }
  
  public void setFields ( SqlFieldCollection col )
  {
    fields = col;
  }
  
  public SqlTable getSqlTable ()
  {
    return sqlTable;
  }
  
  public int getResult ()
  {
    return execResultCode;
  }
  
	/**
	 * Writes the collection's field names, as rendered by sqlTable.getFldName, comma-separated; an
	 * empty collection appends nothing.
	 */
	protected final StringBuffer buildFieldList ( StringBuffer sbf, SqlFieldCollection col )
	{
		DdFieldBase dd = null;
		
		for (Iterator e=(col.iterator());e.hasNext();)
		{
			// dd is still null on the first pass, so no comma comes before the first name: fields
			// A, B, C give "A,B,C".
			if ( null != dd )
				sbf.append(",");
			
			dd = (DdFieldBase) e.next();
			sqlTable.getFldName(sbf, dd);
		}
		return ( sbf );
	}

	protected final StringBuffer buildFieldList ( StringBuffer sbf )
	{
	  // Lists every table field, in the order getTblFlds returns them.
	  IfElement[] ie = (IfElement[]) sqlTable.getTblFlds();
	  int lgt = ie.length;
	  for ( int i=0; i < lgt; i++)
	  {
	    if ( i > 0 )
	      sbf.append(",");
	    
	    sqlTable.getFldName(sbf, (DdFieldBase)ie[i]);
	  }
	  return ( sbf );
	}

	public SqlFieldCollection getFields ()
	{
		return ( fields );
	}
	
	public void exec ( DbaConnect dbc, String _cmd ) throws SQLException
	{
		execResultCode = dbc.execUpdate(_cmd);
	}
	
	public abstract void exec ( DbaConnect dbc ) throws SQLException;
	
}
