/*
 * Builds an INSERT statement for every table field. The "INSERT INTO <table> (cols) VALUES ("
 * prefix is built once in the constructor. Each exec cuts the shared buffer back to that prefix
 * and appends the current values, holding the buffer's lock so that concurrent calls on one
 * instance do not mix their text.
 */
package sibs.deswin.lib.dba;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.IfElement;

public class SqlInsert extends SqlCommand
{

	private StringBuffer sbfInsert = null;
	
	private int sbfLength = 0;

  public SqlInsert ( SqlTable iTbl )
  {
    super ( iTbl );
    this.sbfInsert = new StringBuffer();
    sbfInsert.append("INSERT INTO ");
    sbfInsert.append(sqlTable.getTblName());
    sbfInsert.append(" (");
    buildFieldList(sbfInsert);
    sbfInsert.append(") VALUES (");
    // Marks where the prefix ends. For example, "INSERT INTO T (A,B) VALUES (" is 28 characters.
    sbfLength = sbfInsert.length();
  }

	public void exec ( DbaConnect dbc )
	{
		String strInsert = null;
		
		synchronized( sbfInsert )
		{	
			sbfInsert.setLength(sbfLength);
			buildFieldValues(sbfInsert);
			sbfInsert.append(")");
			
			strInsert = sbfInsert.toString();
		}
		
		exec(dbc, strInsert);
	}
	
	public void exec ( DbaConnect dbc, String cmd )
	{
		try
		{
			// On an exception, execResultCode keeps its previous value.
			execResultCode = dbc.execUpdate ( cmd );
		}
		catch ( Exception e )
		{}
	}


	private final void buildFieldValues ( StringBuffer sbf )
	{
		// The table's timestamp field, if it has one, is set to the current time before the values
		// are written.
		DdFieldBase dd = (DdFieldBase)sqlTable.getTblTimeStp();
		if ( null != dd )
		{
			dd.setLong(System.currentTimeMillis());
		}

			IfElement[] aie = (IfElement[]) sqlTable.getTblFlds();
		int lgt = aie.length;
		for ( int i = 0; i < lgt; i++ )
		{
			// Values are separated by ", ".
			if  ( i > 0 )
				sbfInsert.append(", ");
			((DdFieldBase)aie[i]).toDB(sbf);
		}
		return;
	}
}
