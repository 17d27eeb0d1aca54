/*
 * Builds and runs a literal-SQL UPDATE for one table. The SET list comes either from every table
 * field or from the command's field collection, with the timestamp field placed first. The WHERE
 * comes from the inherited buildWhere. exec sends the whole text to the connection and keeps its
 * result code.
 */
package sibs.deswin.lib.dba;

import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.IfElement;

/**
 * UPDATE em SQL literal; a lista SET como em PreparedSqlUpdate
 * (atributo 1: COL=COL+1, 2: COL=COL+valor). O WHERE usa o timestamp
 * corrente, o SET grava o novo (como SqlInsert).
 */
public class SqlUpdate extends SqlWhrCommand
{

	public SqlUpdate ( SqlTable iTbl )
	{
		super ( iTbl );
		// Whether the WHERE also checks the timestamp follows the table's own setting.
		setVerifyTsp(iTbl.getVerifyTsp());
	}

	public void exec ( DbaConnect dbc )
	{
		execResultCode = dbc.execUpdate(getCommand().toString());
	}

	public StringBuffer getCommand ()
	{
		StringBuffer whr = buildWhere ( new StringBuffer() );

		// The timestamp is stamped only after the WHERE is built, so the WHERE matches the stored
		// timestamp while the SET writes the new time.
		DdFieldBase ts = (DdFieldBase) sqlTable.getTblTimeStp();
		if ( null != ts )
			ts.setLong(System.currentTimeMillis());

		StringBuffer sbf = new StringBuffer("UPDATE ");
		sbf.append(sqlTable.getTblName());
		sbf.append(" SET ");
		if ( null == fields )
		{
			IfElement[] aie = (IfElement[]) sqlTable.getTblFlds();
			for ( int i = 0; i < aie.length; i++ )
				buildSet ( sbf, (DdFieldBase) aie[i], 0, i );
		}
		else
		{
			int cnt = 0;
			if ( null != ts )
				buildSet ( sbf, ts, 0, cnt++ );
			for ( Iterator e = fields.iterator(); e.hasNext(); )
			{
				Object elm = e.next();
				if ( elm instanceof SqlFieldCollEntry )
				{
					SqlFieldCollEntry etr = (SqlFieldCollEntry) elm;
					buildSet ( sbf, (DdFieldBase) etr.get(), etr.getAtr(), cnt++ );
				}
				else
					buildSet ( sbf, (DdFieldBase) elm, 0, cnt++ );
			}
		}
		return ( sbf.append( whr ) );
	}

	private void buildSet ( StringBuffer sbf, DdFieldBase dd, int atr, int cnt )
	{
		if ( cnt > 0 )
			sbf.append(" , ");
		sqlTable.getFldName(sbf, dd);
		sbf.append("=");
		// atr 1 gives COL=COL+1, any other nonzero atr gives COL=COL+value, and 0 gives COL=value.
		if ( 0 != atr )
		{
			sqlTable.getFldName(sbf, dd);
			sbf.append("+");
		}
		if ( 1 == atr )
			sbf.append("1");
		else
			dd.toDB(sbf);
	}
}
