/*
 * Builds and runs a CREATE TABLE statement for an SqlTable, choosing each column's SQL type from
 * the field's type code and length, adjusted by what the JDBC driver reports. genSqlCommand first
 * calls getTypeInfo, which fills the shared type-name and size fields, then walks the table's
 * fields and appends the constraints. The chosen type of each column is kept by index and can be
 * read through getSqlDataTypes after generation. exec just runs the generated text.
 */
package sibs.deswin.lib.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.IfElement;

public final class SqlCreateTable extends SqlCommand
{
  /**
   * Name for numeric columns with a length, taken from the driver's NUMERIC or DECIMAL entry; null
   * means integers that are too wide fall back to float.
   */
  private String strOfNumerics = null;

  private int varchar_max = 255;
  /**
   * The -1 in this and the following limits means the driver did not report that type, which
   * removes it from the choices for long strings and binary data.
   */
  private int lvarchar_max = -1;
  private int text_max = -1;
  private int longchar_max = -1;
  private int nvarchar_max = -1;
  private int varbinary_max = -1;
  private int byte_max = -1;
  
  private String [] SqlDataTypes;
  private String date = "date";
  private String time = "time";
  private String timestamp = "timestamp";
  
  public SqlCreateTable ( SqlTable iTbl )
  {
    super ( iTbl );
  }
  
  /**
   * Reads the driver's type list, using the standard JDBC columns TYPE_NAME, DATA_TYPE and
   * PRECISION, and records the date/time names and the size limits. A precision of 0 leaves the
   * earlier value in place, so varchar keeps 255.
   */
  private final void getTypeInfo ( DbaConnect dbc ) throws SQLException
  {
    ResultSet resultSET;
    resultSET = dbc.getDbcConnection().getMetaData().getTypeInfo();
    strOfNumerics = null;
    while (resultSET.next())
    {
      String TYPE_NAME = resultSET.getString(1);
      int DATA_TYPE = resultSET.getInt(2);
      switch ( DATA_TYPE )
      {
        case Types.DATE:
          date = TYPE_NAME;
          break;
          
        case Types.TIME:
          time = TYPE_NAME;
          break;
          
        case Types.TIMESTAMP:
          timestamp = TYPE_NAME;
          break;
        
        default:
      }
      int PRECISION = resultSET.getInt(3);
      System.out.println("METADATA -" + TYPE_NAME + "[" + DATA_TYPE + ":" + PRECISION + "]" );
      if ( TYPE_NAME.equalsIgnoreCase("NUMERIC") )
      {
        strOfNumerics = TYPE_NAME;
      }
      else if ( TYPE_NAME.equalsIgnoreCase("DECIMAL") )
      {
        strOfNumerics = TYPE_NAME;
      }
      else if ( TYPE_NAME.equalsIgnoreCase("VARCHAR") )
      {
        if ( 0 != PRECISION )
          varchar_max = PRECISION;
      }
      else if ( TYPE_NAME.equalsIgnoreCase("LVARCHAR") )
      {
        if ( 0 != PRECISION )
          lvarchar_max = PRECISION;
      }
      else if ( TYPE_NAME.equalsIgnoreCase("NVARCHAR") )
      {
        if ( 0 != PRECISION )
          nvarchar_max = PRECISION;
      }
      else if ( TYPE_NAME.equalsIgnoreCase("VARBINARY") )
      {
        if ( 0 != PRECISION )
          varbinary_max = PRECISION;
      }
      else if ( TYPE_NAME.equalsIgnoreCase("BYTE") )
      {
        if ( 0 != PRECISION )
          byte_max = PRECISION;
      }
      else if ( TYPE_NAME.equalsIgnoreCase("LONGCHAR") )
      {
        if ( 0 != PRECISION )
          longchar_max = PRECISION;
      }
      else if ( TYPE_NAME.equalsIgnoreCase("TEXT") )
      {
        if ( 0 != PRECISION )
          text_max = PRECISION;
      }
    }
    resultSET.close();
  }
  
	public final void exec ( DbaConnect dbc )
	{
		dbc.execUpdate ( genSqlCommand(dbc).toString() );
	}
	
  public final StringBuffer genSqlCommand ( DbaConnect dbc )
  {
  	StringBuffer sbf = new StringBuffer();
		try
		{
			// If the metadata cannot be read, the error is only printed, and generation goes on
			// with the defaults in the fields.
			getTypeInfo(dbc);
		}
		catch ( Exception e )
		{
			System.out.println ("Ignorable Error ? :" + e.toString());
		}
		sbf.append("CREATE TABLE ");
		sbf.append(sqlTable.getTblName());
		sbf.append(" (");
		IfElement[] aIFelements = (IfElement[]) sqlTable.getTblFlds();
		int _lgt = aIFelements.length;
		int ddfType = 0;
		int ddfLength = 0;
		this.SqlDataTypes = new String [_lgt];
	// This runs after getTypeInfo so that DB2's decimal replaces any name the driver reported.
	boolean isDB2 = 0 != dbc.getDb2Optimize();
	if ( isDB2 )
		{
		// DB2 always gets decimal for numeric columns
		strOfNumerics = "decimal";
		}		
		for (int i=0; i < _lgt; i++)
		{
			if (i>0)
				sbf.append(",");
			DdFieldBase dd = (DdFieldBase) aIFelements[i];
			sqlTable.getFldName(sbf, dd);
			sbf.append(" ");
			ddfType = dd.getType();
			ddfLength = dd.getLength();
			String theSqlType = null;
			// String fields: binary data becomes byte or varbinary(n); lengths under 20 become
			// char(n); for example, length 30 with a limit of 255 becomes varchar(30). Longer
			// values go to the first long type the driver reported.
			switch ( ddfType )
			{
				case 0:
					if (dd.isModifier(DdFieldBase.BIN) ) // BINARY data Type
					{
						if ( -1 != byte_max )
						{
							theSqlType = "byte";
						}
						else
						{
							theSqlType = "varbinary(" + dd.getLength() + ")";
					}
					}
					else if ( isDB2 && 
						 dd.isModifier(SqlTable.TBL_SYTS, SqlTable.TBL_BASE) )
					{
				  	theSqlType = timestamp;
					}
					else if ( ddfLength < 20 )
					{
						theSqlType = "char(" + dd.getLength() + ")";
					}
					else if ( ddfLength <= varchar_max )
					{
				  	theSqlType = "varchar(" + dd.getLength() + ")";
					}
					else if ( -1 != lvarchar_max )
					{
				  	theSqlType = "lvarchar(" + dd.getLength() + ")";
					}
					else if ( -1 != nvarchar_max )
					{
				  	theSqlType = "nvarchar(" + dd.getLength() + ")";
					}
					else if ( -1 != longchar_max )
					{
				  	theSqlType = "longchar";
					}
					else if ( -1 != text_max )
					{
				  	theSqlType = "text";
					}				 
					break;
					
				case 1:
				  // On DB2 each break here leaves the switch, so the smallint/int ranges below
				  // apply only to other databases.
				  if ( isDB2 )
					{
					    if( dd.isModifier(SqlTable.TBL_SYTS, SqlTable.TBL_BASE) )
					    {
			  	    	theSqlType = timestamp;
                        break;
					}
					else
					{
						theSqlType = strOfNumerics + "(" + ddfLength + ")";
						break;
					}
					}				  
					  // Under 5 digits gives smallint and 5 to 9 give int, so length 7 becomes
					  // int. Length 12 becomes numeric(12), or float when no numeric name is
					  // known.
					  if ( ddfLength < 5 )
					  {
					    theSqlType = "smallint";
					  }
					  else if ( ddfLength < 10 )
					  {
					    theSqlType = "int";
					  }
					  else if ( null != strOfNumerics )
					  {
				  	theSqlType = strOfNumerics + "(" + ddfLength + ")";
				  }
				  else
				  {
				    theSqlType = "float";
				  }
					break;
					
				case 2:
				  if ( null != strOfNumerics )
				  {
				  	// Example: length 9 with 2 decimals gives "decimal(9, 2)". The cast assumes
				  	// that a type-2 field is a DdFieldNumerico.
				  	theSqlType = strOfNumerics + "(" + ddfLength + ", " + ( (DdFieldNumerico) dd).getDecimals() + ")";
				  }
				  else
				{
				    theSqlType = "float";
					}
					break;
					
				// Field types equal to the java.sql.Types date/time codes take the names found in
				// getTypeInfo, or the plain defaults.
				case Types.DATE:
					theSqlType = date;
					break;
					
				case Types.TIME:
				  theSqlType = time;
					break;
					
				case Types.TIMESTAMP:
				  theSqlType = timestamp;
					break;
					
				default:
			}
			// The index matches the field's position in getTblFlds, so callers can pair types with
			// fields.
			SqlDataTypes[i] = theSqlType;
			sbf.append(" ");
			sbf.append(theSqlType);
			sbf.append(" not null");		
		}
		constraints (sbf,sqlTable.getConstraints());
		sbf.append(")");
		return ( sbf );
  }
  
  /**
   * fcc holds SqlFieldCollections. Each one adds a PRIMARY KEY or UNIQUE clause listing its
   * fields, named with the table prefix.
   */
  private final void constraints ( StringBuffer sbf, Object fcc )
  {
    if ( null == fcc )
      return;
    
    for (Iterator e=((SqlFieldCollection)fcc).iterator();e.hasNext();)
    {
      SqlFieldCollection _fc = (SqlFieldCollection) e.next();
      sbf.append(",");
      
      if ( _fc.isModifier(SqlTable.TBL_PKEY) )
        sbf.append(" PRIMARY KEY (");
      else if ( _fc.isModifier(SqlTable.TBL_UKEY) )
        sbf.append(" UNIQUE (");
      
      DdFieldBase _dd = null;
      
      for (Iterator f=(_fc.iterator());f.hasNext();)
      {
        // _dd stays null until the first field is read, so the comma goes only between names.
        if ( null != _dd )
          sbf.append(",");
        
        _dd = (DdFieldBase) f.next();
        sbf.append(sqlTable.getTblPfx());
        sbf.append(_dd.getName());
      }
      sbf.append(")");
    }
  }
  
  public final String [] getSqlDataTypes ()
  {
    return ( SqlDataTypes );
  }

  /**
   * Test entry point: connects using the parameters named by args[0], then prints the metadata
   * column names and the first three values of each table row.
   */
  public static void main(String[] args) 
  {
    try
    {
    	sibs.deswin.lib.dba.DbaConnect.setDebug(true);
      DbaConnect dbc = new DbaConnect(DbaConnectParms.getParams(args[0]));
      dbc.setAutoCommit(true);
      ResultSet rs = dbc.getDbcConnection().getMetaData().getTables (null, null, null, new String[] {"TABLE"});
      for ( int i=0; i < rs.getMetaData().getColumnCount(); i++)
      {
      	System.out.println(rs.getMetaData().getColumnName(i+1));
      }
      while ( rs.next() )
      {
      	System.out.println(rs.getString(1) + "[" + rs.getString(2) + ":" + rs.getString(3) + "]");
      }	         
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

}
