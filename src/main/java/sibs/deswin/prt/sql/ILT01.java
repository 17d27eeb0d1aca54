package sibs.deswin.prt.sql;

import sibs.deswin.lib.dba.SqlFieldCollection;
import sibs.deswin.lib.dba.SqlTable;

/**
 * 
 *          Tabela que contem a informação aplicacional para atribuir ou
 *          gerenciar decisão aplicacional para as estruturas <code>ILT</code>
 * 
 */
public class ILT01 extends SqlTable {

	/**
	 * Tabela APRTILT com a estrutura<br>
	 * {@link sibs.deswin.prt.sql.ILT00}
	 */
	public ILT01() {
		super("APRTILT", "", new ILT00());
	}

	public ILT00 getData() {
		return (ILT00) getDtaStruct();
	}

	/**
	 * @see sibs.deswin.lib.dba.SqlTable#getConstraints()
	 */
	public Object getConstraints() {
		ILT00 _dts = getData();
		SqlFieldCollection _fcc = new SqlFieldCollection();
		SqlFieldCollection _fc = new SqlFieldCollection();
		_fc.setName("PK1");
		_fc.setModifier(257);
		_fc.add(_dts.PRT_SESA01);
		_fc.add(_dts.PRT_JANIDE);

		_fcc.add(_fc);

		return _fcc;
	}

	/**
	 * @see sibs.deswin.lib.dba.SqlTable#getPkey()
	 */
	public SqlFieldCollection getPkey() {
		ILT00 dts = getData();
		SqlFieldCollection pkey = new SqlFieldCollection();
		pkey.add(dts.PRT_SESA01);
		pkey.add(dts.PRT_JANIDE);
		return pkey;
	}

}
