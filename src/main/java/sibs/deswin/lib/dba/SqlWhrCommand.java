/*
 * Base for literal-SQL commands with a WHERE clause rebuilt on each call from the fields' current
 * values. buildWhere appends conditions in order: first the whereFields collection, then those
 * added by addWhereCondition. Last, when verification is on and the table has a timestamp field,
 * it adds TS=current value. All conditions are joined by AND inside one pair of parentheses.
 */
package sibs.deswin.lib.dba;

import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;

/**
 * Comando SQL com clausula WHERE em SQL literal, reconstruida em cada execucao
 * a partir dos valores correntes dos campos (DdFieldBase.toDB).
 * Os atributos de SqlFieldCollEntry indicam o operador, como em PreparedSqlWhrCommand.
 */
public abstract class SqlWhrCommand extends SqlCommand
{
	private SqlFieldCollection whereFields = null;

	private SqlFieldCollection whereConditions = null;

	private boolean bVerifyTsp = false;

	public SqlWhrCommand ( SqlTable iTbl )
	{
		super ( iTbl );
	}

	public void setWhereFields ( SqlFieldCollection col )
	{
		whereFields = col;
	}

	public void setVerifyTsp ( boolean verify )
	{
		bVerifyTsp = verify;
	}

	/**
	 * condicao campo = valor corrente do campo, acrescentada em todas as execucoes
	 */
	public void addWhereCondition ( DdFieldBase dd )
	{
		if ( null == whereConditions )
			whereConditions = new SqlFieldCollection();
		whereConditions.add( dd );
	}

	public StringBuffer buildWhere ( StringBuffer sbf )
	{
		int cnt = buildConditions( sbf, whereFields, 0 );
		cnt = buildConditions( sbf, whereConditions, cnt );
		DdFieldBase dd = (DdFieldBase) sqlTable.getTblTimeStp();
		if ( bVerifyTsp && null != dd )
			cnt = buildCondition( sbf, dd, "=", cnt );
		if ( cnt > 0 )
			sbf.append( ")" );
		return ( sbf );
	}

	private int buildConditions ( StringBuffer sbf, SqlFieldCollection col, int cnt )
	{
		if ( null == col )
			return ( cnt );
		for ( Iterator e = col.iterator(); e.hasNext(); )
		{
			Object elm = e.next();
			if ( elm instanceof SqlFieldCollEntry )
			{
				SqlFieldCollEntry etr = (SqlFieldCollEntry) elm;
				cnt = buildCondition( sbf, (DdFieldBase) etr.get(), operator( etr.getAtr() ), cnt );
			}
			else
				cnt = buildCondition( sbf, (DdFieldBase) elm, "=", cnt );
		}
		return ( cnt );
	}

	private int buildCondition ( StringBuffer sbf, DdFieldBase dd, String opr, int cnt )
	{
		// The first condition opens " WHERE (" and each later one adds " AND ". For example, two
		// where fields plus a checked timestamp give " WHERE (A=.. AND B=.. AND TS=..)". The
		// returned count tells buildWhere whether to close the parenthesis. With no conditions
		// nothing at all is appended.
		sbf.append( cnt > 0 ? " AND " : " WHERE (" );
		sqlTable.getFldName( sbf, dd );
		sbf.append( opr );
		dd.toDB( sbf );
		return ( cnt + 1 );
	}

	/**
	 * Maps a collection entry's attribute to a comparison operator. Any attribute not listed,
	 * including 0, falls back to equality.
	 */
	private static String operator ( int atr )
	{
		switch ( atr )
		{
			case PreparedSqlWhrCommand.LESS_THAN:             return "<";
			case PreparedSqlWhrCommand.GREATER_THAN:          return ">";
			case PreparedSqlWhrCommand.LESS_OR_EQUAL_THAN:    return "<=";
			case PreparedSqlWhrCommand.GREATER_OR_EQUAL_THAN: return ">=";
			case PreparedSqlWhrCommand.NOT_EQUAL:             return "<>";
			default:                                          return "=";
		}
	}
}
