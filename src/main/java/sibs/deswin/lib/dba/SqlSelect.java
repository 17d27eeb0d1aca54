/*
 * Builds a SELECT statement from a table, an optional select list with aggregate or DISTINCT
 * attributes, extra comma-joined tables, and WHERE, GROUP BY and ORDER BY clauses, then runs it
 * through a DbaConnect. After the query runs, each result column is bound to a field of a table's
 * data structure by stripping the table prefix from the column name. fetch copies the current row
 * into those bound fields, converting by JDBC type, and fetchInto repeats this for every row.
 * Callers configure the setters, call exec, then fetch until it returns false; the result set and
 * bindings are shared state that closeResultSet clears.
 */
package sibs.deswin.lib.dba;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.IDataCollection;
import sibs.deswin.lib.ddf.IfElement;
import sibs.deswin.lib.ddf.Mensagem;

public final class SqlSelect extends SqlWhrCommand {
    /**
     * Attribute codes read from SqlFieldCollEntry.getAtr() in the select list; any other value
     * emits the plain field name.
     */
    public static final int DISTINCT = 0;

    public static final int MAX = 1;

    public static final int MIN = 2;

    public static final int COUNT = 3;

    public static final int AVG = 4;

    public static final int SUM = 5;

    public static final int COUNT_DISTINCT = 6;

    /**
     * Attribute codes for order-by entries; only ORDER_DESC changes the direction.
     */
    public static final int ORDER_ASC = 0;

    public static final int ORDER_DESC = 1;

    /**
     * Per-column conversion category chosen in bindColumns and used by fetch.
     */
    private static final int MTYPE_DEFAULT = 0;

    private static final int MTYPE_BYTES = 1;

    private static final int MTYPE_BIGDCML = 2;

    private java.sql.ResultSet resultSet = null;

    private SqlFieldCollection orderByFields = null;

    private SqlFieldCollection groupByFields = null;

    private SqlFieldCollection moreTables = null;

    /**
     * One slot per result column, index i for JDBC column i+1; a slot stays null when no table's
     * structure has a matching field.
     */
    private IfElement[] aie = null;

    private int[] aTypes = null;

    /**
     * Only positive values are passed to the connection, so -1 or 0 leaves its limit unchanged.
     */
    private int maxRows = -1;

    public SqlSelect(SqlTable iTbl) {
        super(iTbl);
    }

    public final SqlFieldCollection getGroupByFields() {
        return groupByFields;
    }

    public final SqlFieldCollection getOrderByFields() {
        return orderByFields;
    }

    public final void setOrderByFields(SqlFieldCollection porderByFields) {
        orderByFields = porderByFields;
    }

    public final void setGroupByFields(SqlFieldCollection pgroupByFields) {
        groupByFields = pgroupByFields;
    }

    public final void setMoreTables(SqlFieldCollection pmoreTables) {
        moreTables = pmoreTables;
    }

    public final void setMaxRows(int maxrows) {
        maxRows = maxrows;
    }

    /**
     * A null field list yields "SELECT *". Extra tables are only comma-listed, so any join
     * condition must come from the WHERE clause, e.g. "SELECT ... FROM T1,T2 WHERE ...".
     */
    private final StringBuffer getCommand(int db2Optimize) {
        StringBuffer sbf = new StringBuffer("SELECT ");

        if (null == fields)
            sbf.append("* ");
        else
            buildSelectFieldList(sbf, fields);

        sbf.append(" FROM ");
        sbf.append(sqlTable.getTblName());

        if (null != moreTables) {
            final java.util.Iterator e = moreTables.iterator();
            while (e.hasNext()) {
                sbf.append(",");
                sbf.append(((SqlTable) e.next()).getTblName());
            }
        }

        buildWhere(sbf);
        sbf = buildGroupBy(sbf);
        sbf = buildOrderBy(sbf);

        return sbf;
    }

    /**
     * A comma is written before every element after the first, detected by dd already being set.
     * Aggregates are aliased to the field's own name, e.g. MAX on F gives "MAX(F) AS F", so the
     * result column keeps a name that binds back to F.
     */
    private final StringBuffer buildSelectFieldList(StringBuffer sbf, SqlFieldCollection col) {
        Object elm;
        DdFieldBase dd = null;
        java.util.Iterator e = col.iterator();
        SqlFieldCollEntry etr;
        while (e.hasNext()) {
            if (null != dd)
                sbf.append(",");
            elm = e.next();
            if (elm instanceof SqlFieldCollEntry) {
                etr = (SqlFieldCollEntry) elm;
                dd = (DdFieldBase) (etr.get());

                switch (etr.getAtr()) {
                case DISTINCT:
                    buildField(sbf, sqlTable, dd, "DISTINCT");
                    break;
                case MAX:
                    buildField(sbf, sqlTable, dd, "MAX");
                    break;
                case MIN:
                    buildField(sbf, sqlTable, dd, "MIN");
                    break;
                case COUNT:
                    buildField(sbf, sqlTable, dd, "COUNT");
                    break;
                case COUNT_DISTINCT:
                    // Written inline because DISTINCT goes inside the COUNT parentheses rather
                    // than being the function name.
                    sbf.append("COUNT(DISTINCT ");
                    sqlTable.getFldName(sbf, dd);
                    sbf.append(") AS ");
                    sqlTable.getFldName(sbf, dd);
                    break;
                case AVG:
                    buildField(sbf, sqlTable, dd, "AVG");
                    break;
                case SUM:
                    buildField(sbf, sqlTable, dd, "SUM");
                    break;
                default:
                    sqlTable.getFldName(sbf, dd);
                }
            } else {
                dd = (DdFieldBase) elm;
                sqlTable.getFldName(sbf, dd);
            }
        }
        return sbf;
    }

    private void buildField(StringBuffer sbf, SqlTable tbl, DdFieldBase dd, String fct) {
        sbf.append(fct);
        sbf.append("(");
        tbl.getFldName(sbf, dd);
        sbf.append(") AS ");
        tbl.getFldName(sbf, dd);
    }

    public StringBuffer buildGroupBy(StringBuffer sbf) {
        if (null == groupByFields) {
            return sbf;
        }
        sbf.append(" GROUP BY ");
        return buildFieldList(sbf, groupByFields);
    }

    /**
     * Each field defaults to ASC; a plain field F and an entry G with ORDER_DESC give " ORDER BY F
     * ASC,G DESC".
     */
    public StringBuffer buildOrderBy(StringBuffer sbf) {
        if (null == orderByFields) {
            return sbf;
        }
        sbf.append(" ORDER BY ");

        Object elm;
        String order;
        DdFieldBase dd = null;
        java.util.Iterator e = orderByFields.iterator();
        SqlFieldCollEntry etr;
        while (e.hasNext()) {
            if (null != dd)
                sbf.append(",");
            order = " ASC";
            elm = e.next();
            if (elm instanceof SqlFieldCollEntry) {
                etr = (SqlFieldCollEntry) elm;
                dd = (DdFieldBase) (etr.get());
                if (ORDER_DESC == etr.getAtr())
                    order = " DESC";
            } else
                dd = (DdFieldBase) elm;
            sqlTable.getFldName(sbf, dd);
            sbf.append(order);
        }

        return sbf;
    }

    @Override
    public void exec(DbaConnect dbc) throws SQLException {
        if (maxRows > 0)
            dbc.setMaxRows(maxRows);
        resultSet = dbc.execQuery(getCommand(dbc.getDb2Optimize()).toString());
        bindWithMetaData();
    }

    /**
     * Runs the query and loads all rows into the given collection, returning that same collection.
     */
    public IDataCollection exec(DbaConnect dbc, IDataCollection idta) throws Exception {
        exec(dbc);
        fetchInto(idta);
        return idta;
    }

    /**
     * The caller supplies the statement head; only the WHERE clause is appended, with no GROUP BY
     * or ORDER BY. Binding still uses sqlTable and moreTables, so the returned column names must
     * carry their prefixes.
     */
    @Override
    public void exec(DbaConnect dbc, String cmd) throws SQLException {
        StringBuffer sbf = new StringBuffer(cmd);
        buildWhere(sbf);
        if (maxRows > 0) {
            dbc.setMaxRows(maxRows);
        }
        resultSet = dbc.execQuery(sbf.toString());
        bindWithMetaData();
    }

    /**
     * The arrays are sized to the column count before binding. The primary table binds first, and
     * later tables fill only slots still null, so a column matching two prefixes belongs to the
     * primary table.
     */
    private void bindWithMetaData() throws SQLException {
        ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

        aie = new IfElement[resultSetMetaData.getColumnCount()];
        aTypes = new int[aie.length];
        bindColumns(resultSetMetaData, sqlTable);
        if (null != moreTables) {
            java.util.Iterator e = moreTables.iterator();
            while (e.hasNext()) {
                bindColumns(resultSetMetaData, (SqlTable) e.next());
            }
        }

    }

    private void bindColumns(java.sql.ResultSetMetaData md, SqlTable tbl) {
        Mensagem ds = tbl.getDtaStruct();
        // Names are compared in upper case, e.g. prefix "xy" and column "XYABC" look up field
        // "ABC".
        String pfx = tbl.getTblPfx().toUpperCase();
        int pfxl = pfx.length();
        String coln = null;
        int columnCount = aie.length;
        for (int i = 0, x = 1; i < columnCount; i++, x++) {
            try {
                switch (md.getColumnType(x)) {
                case java.sql.Types.BINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.LONGVARBINARY:
                    aTypes[i] = MTYPE_BYTES;
                    break;
                case java.sql.Types.FLOAT:
                case java.sql.Types.DOUBLE:
                    aTypes[i] = MTYPE_BIGDCML;
                    break;
                default:
                    aTypes[i] = MTYPE_DEFAULT;
                }
                coln = md.getColumnName(x).toUpperCase();
                if ((null == aie[i]) && (coln.startsWith(pfx)))
                    aie[i] = ds.getField(coln.substring(pfxl));
            } catch (java.lang.NoSuchFieldException e) {
            } catch (java.lang.Exception e) {
                System.out.println("Bind error : " + tbl.getTblName() + "." + coln);
            }
        }
    }

    public void fetchInto(IDataCollection idta) throws SQLException, Exception {
        Mensagem dta = getSqlTable().getDtaStruct();
        if (!fetch()) {
            // With no rows, only the collection name is set, to "DC" plus the structure name;
            // otherwise the structure is added once per row.
            idta.setName("DC" + dta.getName());
            return;
        }
        do {
            idta.add(dta);
        } while (fetch());
    }

    public boolean fetch() throws SQLException, Exception {
        // On the last row the result set is closed and the bindings cleared, so getResultColumns
        // returns null afterwards.
        if (!resultSet.next()) {
            closeResultSet();
            return false;
        }
        int columnCount = aie.length;
        DdFieldBase dd;
        for (int i = 0, x = 1; i < columnCount; i++, x++) {
            dd = (DdFieldBase) (aie[i]);
            try {
                // FLOAT and DOUBLE are read as BigDecimal at the field's decimal scale and stored
                // as text; binary types as bytes; everything else as a string.
                switch (aTypes[i]) {
                case MTYPE_BYTES:
                    dd.set(resultSet.getBytes(x));
                    break;
                case MTYPE_BIGDCML:
                    dd.set(resultSet.getBigDecimal(x, dd.getDecimals()).toString());
                    break;
                default:
                    dd.set(resultSet.getString(x));
                }
            } catch (java.lang.Exception e) {
                if (null != dd)
                    dd.set("");
            }
        }
        return true;
    }

    public void closeResultSet() throws Exception {
        // A second call does nothing because resultSet is already null.
        if (null != resultSet) {
            resultSet.close();
            resultSet = null;
            aie = null;
            aTypes = null;
        }

    }

    /**
     * Returns the live binding array, null before exec or after the result set is closed.
     */
    public IfElement[] getResultColumns() {
        return aie;
    }

}
