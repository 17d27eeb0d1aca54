/*
 * Creates database tables and then their foreign-key constraints, with each table loaded by class
 * name through reflection. main takes connection parameters in args[0]. args[1] is either one
 * table class name or "@file", a file that lists class names one per line. Every table is
 * generated before any constraints are, so a constraint can refer to any table in the list.
 */
package sibs.deswin.lib.dba;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;

public class SqlForeignConstraints extends SqlCommand
{

  public SqlForeignConstraints ( SqlTable iTbl )
  {
    super ( iTbl );
  }

	public void exec ( DbaConnect dbc )
	{
		// A null collection means the table has no constraints. Each entry is a full statement
		// string.
		SqlFieldCollection fcl = sqlTable.getForeignConstraints();
		if ( null == fcl )
			return;
		for (Iterator e=fcl.iterator();e.hasNext();)
		{
			dbc.execUpdate((String)e.next());
		}
	}
	
	public static void genTable ( String tblName, DbaConnect dbc )
	{
		try
		{
			// The class needs a no-argument constructor. A failure for one class is printed and
			// does not stop the remaining ones.
			SqlTable tbl = (SqlTable)Class.forName(tblName).newInstance();
			tbl.genTable(dbc);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public static void genForeignConstraints ( String tblName, DbaConnect dbc )
	{
		try
		{
			SqlTable tbl = (SqlTable)Class.forName(tblName).newInstance();
			SqlForeignConstraints sfc = new SqlForeignConstraints(tbl);
			sfc.exec(dbc);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
  public static void main(String[] args)
  {
    try
    {
      DbaConnect dbc = new DbaConnect(DbaConnectParms.getParams(args[0]));
      dbc.setAutoCommit(true);
      DbaConnect.setDebug(true);
      BufferedReader _brd;
      String line;
      
      // For example, "@tables.txt" reads the file tables.txt.
      if ( args[1].startsWith("@"))
      {
				_brd = new BufferedReader(new FileReader(args[1].substring(1)));
				line = null;
				while ( null != (line = _brd.readLine()))
				{
					genTable(line,dbc);
				}
				_brd.close();
      	// The file is opened again for the second pass, which adds the constraints.
      	_brd = new BufferedReader(new FileReader(args[1].substring(1)));
				line = null;
				while ( null != (line = _brd.readLine()))
				{
					genForeignConstraints(line, dbc);
				}
				_brd.close();				      	
      }
      else
      {
				genTable(args[1], dbc);
				genForeignConstraints(args[1], dbc);
      }
      dbc.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
