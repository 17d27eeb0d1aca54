/*
 * Builds a SQL SELECT over a SqlTable and copies each result row into the table's Mensagem data
 * structure. The command text is built once from the column list, where clause, group by and order
 * by, then cached by toString. toString also recycles those collections, so their setters only
 * take effect before the first toString or execute. executeQuery runs the statement, keeps it with
 * its result set, and on its first run maps result columns to structure fields. fetch or fetchInto
 * then walk the rows, and cleanUP closes both when the rows run out.
 */
package sibs.deswin.lib.dba;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.IDataCollection;
import sibs.deswin.lib.ddf.IfElement;
import sibs.deswin.lib.ddf.Mensagem;

/**
 * SQL command Select
 *
 * Columns to select, where-clause, order by and group by are given
 * as SqlFieldCollection instances; an entry may be a DdFieldBase or a
 * SqlFieldCollEntry carrying an attribute (aggregate function or
 * ASCending / DESCending order).
*/

public class PreparedSqlSelect extends PreparedSqlWhrCommand {

	/**
	 * Attribute codes a SqlFieldCollEntry carries in the select list; each becomes fct(column) AS
	 * column, and any other code selects the plain column.
	 */
	public static final int DISTINCT = 0;
	public static final int MAX      = 1 ;
	public static final int MIN      = 2 ;
	public static final int COUNT    = 3;
	public static final int AVG      = 4;
	
	/**
	 * Order-by attribute codes; only ORDER_DESC changes the output, and any other code or a bare
	 * DdFieldBase gives ASC. They overlap the select codes because each collection is read on its
	 * own.
	 */
	public static final int ORDER_ASC=0;
	public static final int ORDER_DESC=1;

	private SqlFieldCollection orderByFields;
	private SqlFieldCollection groupByFields; 
	/**
	 * One slot per result column, in result order, filled once by bindWithMetaData; a slot left
	 * null has no structure field, and fetch skips it.
	 */
	private ColumnInfo[] aci;
	private int maxRows;
	private ResultSet theResultSet;
	private PreparedStatement thePS;
	
	public PreparedSqlSelect(
		SqlTable iTbl
	) { 
		super(iTbl);
	}

	public SqlFieldCollection getGroupByFields() {
		return groupByFields;
	}
	
	public SqlFieldCollection getOrderByFields() {
		return orderByFields;
	}
	
	/**
	 * 
	 * @param pOrderByFields
	 */
	public void setOrderByFields(SqlFieldCollection pOrderByFields) {
		orderByFields=pOrderByFields; 
	}

	/**
	 * @param pGroupByFields The groupByFields to set.
	 */
	public void setGroupByFields(SqlFieldCollection pGroupByFields) {
		groupByFields = pGroupByFields;
	}

	public void setMaxRows(int pmaxRows) {
		maxRows=pmaxRows;
	}

	
	/*
	 * 
	 * @see sibs.deswin.lib.dba.PreparedSqlCommand#getCommand()
	 */
	protected StringBuffer getCommand() {

		StringBuffer sbf=new StringBuffer("SELECT ");
		if (null==fields)
			sbf.append("* ");
		else 
			sbf=buildSelectFieldList(sbf,fields);
			
		sbf.append(" FROM ");
		sbf.append(sqlTable.getTblName());
		
		// The where clause goes before GROUP BY and ORDER BY, the order SQL requires.
		buildWhere(sbf);
		sbf=buildGroupBy(sbf);
		sbf=buildOrderBy(sbf);

		return sbf;	
	}

	
	private StringBuffer buildSelectFieldList(
		StringBuffer sbf,SqlFieldCollection columnCollection
	) {
		DdFieldBase dd=null;
		Iterator e=columnCollection.iterator() ;
		Object columnEntry;
		SqlFieldCollEntry etr;
		while(e.hasNext()) {
			
			// dd is null only before the first entry, so commas fall between entries and never
			// before the first.
			if (null!=dd) sbf.append(",");
			 
			columnEntry=e.next() ;
		 	
			if(columnEntry instanceof SqlFieldCollEntry) {
				etr=(SqlFieldCollEntry)columnEntry ;
				dd=(DdFieldBase)etr.get() ;
				
				switch(etr.getAtr()){  
					case DISTINCT:
						buildSelectField(sbf,dd,"DISTINCT") ; break ;
					case MAX:
						buildSelectField(sbf,dd,"MAX") ; break ;
					case MIN:
						buildSelectField(sbf,dd,"MIN") ; break ;
					case COUNT:
						buildSelectField(sbf,dd,"COUNT") ; break ;
					case AVG:
						buildSelectField(sbf,dd,"AVG") ; break ;
					default:
						sqlTable.getFldName(sbf,dd);
				}
			} else {
				dd=(DdFieldBase)columnEntry;
				sqlTable.getFldName(sbf,dd);
			}
		}
		
		return sbf;
	}

	/**
	 * Appends fct(field) AS field to the select list
	 * 
	 * @param sbf
	 * @param dd
	 * @param fct
	 */
	private void buildSelectField(StringBuffer sbf, DdFieldBase dd, String fct ) {
		
		sbf.append(fct);
		sbf.append("(");
		sqlTable.getFldName(sbf, dd) ;	 	
		// The alias repeats the field name, e.g. MAX(col) AS col, so the result column keeps the
		// name bindColumns matches.
		sbf.append(") AS " );
		sqlTable.getFldName(sbf, dd) ;
	}

	public StringBuffer buildGroupBy(StringBuffer sbf) {

		if(null==groupByFields)
			return sbf;
			
		sbf.append(" GROUP BY ");
		return buildFieldList(sbf, groupByFields);
	}

	public StringBuffer buildOrderBy(StringBuffer  sbfOrderBy) {
		
		if (null==orderByFields)
			return sbfOrderBy;
		
		sbfOrderBy.append(" ORDER BY ");
		DdFieldBase dd=null;
		Iterator e=orderByFields.iterator();

		while(e.hasNext()){
			if (null!=dd) sbfOrderBy.append(",");
			Object elm=e.next();
			String order=" ASC";
			SqlFieldCollEntry _etr;
			if(elm instanceof SqlFieldCollEntry) {
				_etr=(SqlFieldCollEntry)elm;
				dd=(DdFieldBase)_etr.get();
				if (ORDER_DESC==_etr.getAtr())
					order=" DESC";
			} else {
				dd=(DdFieldBase)elm;
			}			
			sqlTable.getFldName(sbfOrderBy, dd) ; 
			sbfOrderBy.append(order);
        }

		return sbfOrderBy;
	}
		  
	  
	  /**
	   * 
	   * @param idta
	   * @throws Exception
	   */
	  public void fetchInto(IDataCollection idta) throws Exception {
		  fetchInto(theResultSet,sqlTable.getDtaStruct(),idta);
	  }

	  public void fetchInto(
		ResultSet resultSet, Mensagem dts, IDataCollection idta
	  ) throws Exception {

		  // An empty result only names the collection "DC" plus the structure name; otherwise the
		  // one dts object is refilled by fetch and added once per row.
		  if (!fetch(resultSet,dts)) {
			  idta.setName("DC" + dts.getName());
			  return ;
		  }
		  do {
			  idta.add(dts);
		  } while (fetch(resultSet,dts));
	  }

	  public boolean fetch() throws Exception {
		  return fetch(theResultSet,sqlTable.getDtaStruct());
	  }


	  public boolean fetch(ResultSet resultSet, Mensagem dts) 
		  throws SQLException, Exception {
		  
		  // At the end of the rows the result set and statement are closed and cleared, so the
		  // stored result set is gone once false is returned.
		  if (!resultSet.next()) {
			  cleanUP();
			  return false;
		  }
		  int columnCount=aci.length;
		  DdFieldBase dd;      
		  IfElement[] aie=dts.getElements();
		  ColumnInfo ci;
		  // i indexes aci from 0, while x is the matching 1-based JDBC column index.
		  for (int i=0,x=1; i < columnCount; i++, x++) {
			  ci=aci[i];
			  if (null==ci) continue; // coluna sem campo na estrutura
			  dd=(DdFieldBase)aie[ci.getIndex()];
			  int sqlType=ci.getSqlType();
			  try {
				  switch(sqlType) {
					  case Types.LONGVARBINARY:
					  case Types.VARBINARY:
					  case Types.BINARY:
					  	dd.set(resultSet.getBytes(x));
						break;

					// Float columns are read as a BigDecimal scaled to the field's decimal count
					// and stored as its text.
					case Types.FLOAT:
					case Types.DOUBLE:
						dd.set(
							resultSet.getBigDecimal(x,dd.getDecimals()).toString()
						);
						break;
					
					default:
						dd.set(resultSet.getString(x));
				  }
			  } catch (Exception e) {
				  if(null!=dd) dd.set(""); // senaum fica com valor anterior
			  }
		  }
		  return true;
	  }
	  
	  public void cleanUP() {
		  if (null!=theResultSet) {
			  try {
				  theResultSet.close();
			  } catch (Exception e) {
			  } finally {
			  		theResultSet=null;
			  }
		  }
		  if (null!=thePS) {
			  try {
				  thePS.close();
			  } catch (Exception e) {
			  } finally {
					thePS=null;
			  }
		  }
	  }


	public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
		try {
			// Zero or a negative value leaves the driver's row limit as it is.
			if (maxRows > 0) {
				ps.setMaxRows(maxRows);
			}
			theResultSet = ps.executeQuery();
			ps.clearParameters();
			thePS=ps;
			// run this once
			if (null == aci) 
				bindWithMetaData(theResultSet);
		} catch (SQLException e) {
			// A failed execution or metadata read closes the statement before the exception is
			// rethrown.
			ps.close();
			throw e;
		}
		return theResultSet;
	}

	private void bindWithMetaData(ResultSet resultSet) throws SQLException {
			
		ResultSetMetaData resultSetMetaData =resultSet.getMetaData();
		aci=new ColumnInfo[resultSetMetaData.getColumnCount()];
		bindColumns(resultSetMetaData,sqlTable);
	}
	
	private void bindColumns(ResultSetMetaData md, SqlTable tbl) {
		
		Mensagem ds=tbl.getDtaStruct();
		// A column whose upper-cased name starts with the table prefix maps to the structure field
		// named by the rest. For example, prefix "AB" and column "ABCODE" look up field "CODE" and
		// store its order and the column's java.sql.Types code. Columns without the prefix, or
		// whose lookup throws, keep a null slot.
		String pfx=tbl.getTblPfx().toUpperCase();
		int pfxl=pfx.length();
		String coln=null;		
		int columnCount=aci.length;
		int i, x;
		i=0; x=1;
		while(i< columnCount) {
			try {
				coln=md.getColumnName(x).toUpperCase();
				if (null==aci[i]) {
					if (coln.startsWith(pfx)) {
						aci[i]=new ColumnInfo(
									ds.getField(coln.substring(pfxl)).getOrder(),
									md.getColumnType(x));
					}
				}
			} catch (Exception e) {
			}
			i++;
			x++;
		}
	}
	
	private final StringBuffer buildFieldList(
		StringBuffer sbf, SqlFieldCollection fcol
	) {

		DdFieldBase dd=null;
		Iterator e=fcol.iterator();
		while(e.hasNext()) {
			if (null!=dd) sbf.append(",");
			dd=(DdFieldBase)e.next();
			sqlTable.getFldName(sbf, dd);
		}
		return sbf;
	}

	/**
	 * Runs after toString has cached the command text, so setting these collections later has no
	 * effect on the SQL.
	 */
	protected void recycle() {
		super.recycle();
		orderByFields=null;
		groupByFields=null;
		theResultSet=null;
	}

	/**
	 * Links a result column to its field's position in the structure's element array and to the
	 * column's JDBC type.
	 */
	private class ColumnInfo {
		private int ndx;
		private int sqlType;

		protected ColumnInfo(int pNdx, int pSqlType) {
			ndx=pNdx;
			sqlType=pSqlType;
		}

		protected int getIndex() {
			return ndx;
		}

		protected int getSqlType() {
			return sqlType;
		}
	}
}
