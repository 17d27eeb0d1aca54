package sibs.deswin.prt.sql;

import sibs.deswin.lib.dba.DbaConnect;
import sibs.deswin.lib.dba.SqlFieldCollection;
import sibs.deswin.lib.dba.SqlTable;

/**
 *          Tabela que contem a informação aplicacional para atribuir ou
 *          gerenciar decisão aplicacional para todas as estruturas
 */
public class SES01 extends SqlTable {
	/**
	 * Tabela APRTSES com a estrutura<br>
	 * {@link sibs.deswin.prt.sql.SES00}
	 * 
	 */
	public SES01() {
		super("APRTSES", "", new SES00());
	}

	public SES00 getData() {
		return (SES00) getDtaStruct();
	}

	/**
	 * @see sibs.deswin.lib.dba.SqlTable#genIndexes(sibs.deswin.lib.dba.DbaConnect)
	 */
	public void genIndexes(DbaConnect _dbc) throws Exception {
		SES00 _dts = getData();
		SqlFieldCollection _fld = new SqlFieldCollection();
		_fld.add(_dts.PRT_APLSES);

		createIndex(_dbc, "IDX1", false, _fld);
		_fld.recycle();

	}

	/**
	 * @see sibs.deswin.lib.dba.SqlTable#getConstraints()
	 */
	public Object getConstraints() {
		SES00 _dts = getData();
		SqlFieldCollection _fcc = new SqlFieldCollection();
		SqlFieldCollection _fc = new SqlFieldCollection();
		_fc.setName("PK1");
		_fc.setModifier(257);
		_fc.add(_dts.PRT_SESA01);

		_fcc.add(_fc);

		return _fcc;
	}

	/**
	 * @see sibs.deswin.lib.dba.SqlTable#getPkey()
	 */
	public SqlFieldCollection getPkey() {
		SES00 dts = getData();
		SqlFieldCollection pkey = new SqlFieldCollection();
		pkey.add(dts.PRT_SESA01);
		return pkey;
	}
}
