/*
 * Binds a database table name and column prefix to a Mensagem of DdFieldBase fields, and runs SQL
 * commands for it through a DbaConnect. setDtaStruct reads each field's modifier flags to find the
 * primary-key fields, the timestamp field and the user field, which the key-based operations and
 * setUserId then use. The select and insert commands are built once and reused, while update and
 * delete build a new command on each call; the write methods return the command's result count.
 * The field structure can also be built from JDBC metadata, and genTable drops, recreates and
 * optionally indexes the table.
 */
package sibs.deswin.lib.dba;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldDate;
import sibs.deswin.lib.ddf.DdFieldDateTime;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.DdFieldTime;
import sibs.deswin.lib.ddf.DynMessage;
import sibs.deswin.lib.ddf.Mensagem;

public class SqlTable {
    /**
     * Flags passed to DdFieldBase.isModifier together with TBL_BASE; each value keeps TBL_BASE's
     * 0x0100 bit and adds one low bit.
     */
    public static final int TBL_PKEY = 0x0101;

    public static final int TBL_UKEY = 0x0102;

    public static final int TBL_TSTP = 0x0104;

    public static final int TBL_USRM = 0x0108;

    /**
     * Equals the OR of the four flags above: 0x0101|0x0102|0x0104|0x0108 = 0x010F.
     */
    public static final int TBL_SYTS = 0x010F;

    public static final int TBL_FULL = 0x01FF;

    public static final int TBL_BASE = 0x0100;

    private String sqlTableName = null;

    private String colsPrefix = null;

    private Mensagem tblDataStructure = null;

    private Object tblTimeStamp = null;

    private boolean bverifyTimeStamp = false;

    private Object userUpdate = null;

    /**
     * Written by setDtaStruct as a SqlFieldCollection or null; setPkey accepts any Object, but
     * getPkey casts it to SqlFieldCollection, so another type fails there.
     */
    private Object primaryKey = null;

    /**
     * Built on the first selectPKey call with the key collection of that moment, then reused; a
     * later setPkey does not change its where fields.
     */
    private SqlSelect selPkey = null;

    /**
     * Shared by every select variant and by fetch(); the order-by variants replace it with a new
     * command.
     */
    private SqlSelect selCmd = null;

    private SqlInsert insCmd = null;

    private SqlUpdate updCmd = null;

    private SqlDelete delCmd = null;

    private java.util.HashMap mpCache = null;

    public SqlTable(String tbn) {
        this(tbn, "");
    }

    public SqlTable(String tbn, String pfx) {
        sqlTableName = tbn;
        colsPrefix = pfx;
    }

    /**
     * setBuffer errors are ignored, but dst must not be null, since setDtaStruct then reads its
     * elements.
     */
    public SqlTable(String tbn, String pfx, Mensagem dst) {
        this(tbn, pfx);
        try {
            dst.setBuffer();
        } catch (java.lang.Exception e) {
        }
        setDtaStruct(dst);
    }

    /**
     * Any exception is swallowed, including the one thrown when no structure has been set.
     */
    public void initDSFields() {
        try {
            tblDataStructure.initField();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when usr is null or when no field carries TBL_USRM.
     */
    public void setUserId(String usr) {
        if ((null != usr) && (null != userUpdate)) {
            ((DdFieldBase) userUpdate).set(usr);
        }
    }

    public void setPkey(Object pkey) {
        primaryKey = pkey;
    }

    /**
     * Overwrites any key given through setPkey, and sets it to null when no field is flagged
     * TBL_PKEY. A later TSTP or USRM field replaces an earlier one, so the last one wins; both
     * stay unchanged when no field matches.
     */
    public void setDtaStruct(Mensagem dst) {
        tblDataStructure = dst;
        Object[] flds = getTblFlds();
        int fldCount = flds.length;
        SqlFieldCollection fcolPrimarykey = null;

        for (int i = 0; i < fldCount; i++) {
            DdFieldBase dd = (DdFieldBase) flds[i];
            // The TBL_FULL test comes first; the checks then run in the order PKEY, TSTP, USRM, so
            // a field matching several is filed under the first match only. Key fields keep their
            // structure order.
            if (dd.isModifier(TBL_FULL, TBL_BASE)) {
                if (dd.isModifier(TBL_PKEY, TBL_BASE)) {
                    if (null == fcolPrimarykey)
                        fcolPrimarykey = new SqlFieldCollection();

                    fcolPrimarykey.add(dd);
                } else if (dd.isModifier(TBL_TSTP, TBL_BASE)) {
                    tblTimeStamp = dd;
                } else if (dd.isModifier(TBL_USRM, TBL_BASE)) {
                    userUpdate = dd;
                }
            }
        }
        primaryKey = fcolPrimarykey;
    }

    public void setTimeStpField(DdFieldBase ts) {
        tblTimeStamp = ts;
    }

    public void setVerifyTsp(boolean verify) {
        bverifyTimeStamp = verify;
    }

    public boolean getVerifyTsp() {
        return bverifyTimeStamp;
    }

    public Mensagem getDtaStruct() {
        return tblDataStructure;
    }

    public Object[] getTblFlds() {
        return tblDataStructure.getElements();
    }

    public String getTblName() {
        return sqlTableName;
    }

    public String getTblPfx() {
        return colsPrefix;
    }

    /**
     * Prefix plus field name, e.g. prefix "AB_" and field "ID" give "AB_ID"; the one-argument
     * constructor uses "" so the name is unchanged.
     */
    public String getFldName(DdFieldBase dd) {
        return colsPrefix + dd.getName();
    }

    public void getFldName(StringBuffer sbf, DdFieldBase dd) {
        sbf.append(colsPrefix);
        sbf.append(dd.getName());
    }

    public Object getTblTimeStp() {
        return tblTimeStamp;
    }

    /**
     * Returns null both for a missing key and before the first putCache creates the map.
     */
    public Object getCache(Object key) {
        if (null == mpCache)
            return null;
        return mpCache.get(key);
    }

    public void putCache(Object key, Object value) {
        if (null == mpCache)
            mpCache = new java.util.HashMap();
        mpCache.put(key, value);
    }

    public SqlFieldCollection getPkey() {
        return (SqlFieldCollection) primaryKey;
    }

    public SqlSelect select(DbaConnect dbc) throws SQLException {
        return select(dbc, (SqlFieldCollection) null);
    }

    public SqlSelect select(DbaConnect dbc, Object[] keys) throws SQLException {
        return select(dbc, getCollection(keys));
    }

    public SqlSelect select(DbaConnect dbc, SqlFieldCollection whrFields) throws SQLException {
        return select(dbc, null, -1, whrFields, null);
    }

    /**
     * Reuses selCmd but resets all four settings on every call, so options from an earlier select
     * do not carry over.
     */
    public SqlSelect select(DbaConnect dbc, SqlFieldCollection selFields, int maxRows,
            SqlFieldCollection whrFields, SqlFieldCollection obyFields) throws SQLException {
        if (null == selCmd)
            selCmd = new SqlSelect(this);
        selCmd.setFields(selFields);
        selCmd.setMaxRows(maxRows);
        selCmd.setWhereFields(whrFields);
        selCmd.setOrderByFields(obyFields);
        selCmd.exec(dbc);
        return selCmd;
    }

    /**
     * Throws when the table has no primary key; otherwise runs the cached key select and returns
     * the result of its first fetch.
     */
    public boolean selectPKey(DbaConnect dbc) throws Exception {
        if (null == selPkey) {
            SqlFieldCollection oPkey = getPkey();
            if (null == oPkey) {
                throw new Exception("Pkey null");
            }
            selPkey = new SqlSelect(this);
            selPkey.setWhereFields(oPkey);
        }
        selPkey.exec(dbc);
        return selPkey.fetch();
    }

    /**
     * Orders by the current primary-key collection, which may be null.
     */
    public SqlSelect selectOrderPKey(DbaConnect dbc) throws Exception {
        selCmd = new SqlSelect(this);
        selCmd.setOrderByFields(getPkey());
        selCmd.exec(dbc);
        return selCmd;
    }

    public SqlSelect selectOrderBy(DbaConnect dbc, Object[] orderBy) throws SQLException {
        selCmd = new SqlSelect(this);
        selCmd.setOrderByFields(getCollection(orderBy));
        selCmd.exec(dbc);
        return selCmd;
    }

    public SqlSelect selectOrderBy(DbaConnect dbc, Object[] keys, Object[] orderBy)
            throws SQLException {
        selCmd = new SqlSelect(this);
        selCmd.setWhereFields(getCollection(keys));
        selCmd.setOrderByFields(getCollection(orderBy));
        selCmd.exec(dbc);
        return selCmd;
    }

    /**
     * Reads from whichever select ran last; a select must run first or selCmd is null.
     */
    public boolean fetch() throws java.sql.SQLException, Exception {
        return selCmd.fetch();
    }

    /**
     * Callers such as insertUpdate treat a result below 1 as a failed insert.
     */
    public int insert(DbaConnect dbc) {
        if (null == insCmd)
            insCmd = new SqlInsert(this);
        insCmd.exec(dbc);
        return insCmd.getResult();
    }

    /**
     * Saves the timestamp value before the insert and, if the insert fails (rc < 1), restores it
     * before the key update. Throws when both return below 1.
     */
    public int insertUpdate(DbaConnect dbc) throws Exception {
        DdFieldBase dd = (DdFieldBase) tblTimeStamp;
        long tmpstp = 0;
        if (null != dd)
            tmpstp = dd.getLong();

        int rc = insert(dbc);
        if (rc < 1) { /*
                         * Ins failed then become Upd
                         */
            if (null != dd)
                dd.set(tmpstp);
            rc = updatePKey(dbc);
            if (rc < 1)
                throw new Exception("SqlTable:" + sqlTableName + " ins/upd error");
        }
        return rc;
    }

    public final int update(DbaConnect dbc) {
        return update(dbc, null, (SqlFieldCollection) null);
    }

    public final int update(DbaConnect dbc, Object[] keys) {
        return update(dbc, null, getCollection(keys));
    }

    public final int updatePKey(DbaConnect dbc) throws SQLException, Exception {
        if (null == getPkey())
            throw new Exception("Pkey null");
        return update(dbc, null, getPkey());
    }

    /**
     * Each call builds a new SqlUpdate; a null updflds or whrflds is handed to it as is.
     */
    public final int update(DbaConnect dbc, SqlFieldCollection updflds, SqlFieldCollection whrflds) {
        updCmd = new SqlUpdate(this);
        updCmd.setFields(updflds);
        updCmd.setWhereFields(whrflds);
        updCmd.exec(dbc);
        return updCmd.getResult();
    }

    public final int update(DbaConnect dbc, SqlFieldCollection whrflds) {
        return update(dbc, null, whrflds);
    }

    /**
     * Runs in the opposite order to insertUpdate and does not restore the timestamp. updatePKey
     * throws before any insert when there is no primary key.
     */
    public final int updateInsert(DbaConnect dbc) throws Exception {
        int rc = updatePKey(dbc);
        if (rc < 1) {
            rc = insert(dbc);
            if (rc < 1)
                throw new Exception("SqlTable:" + sqlTableName + " upd/ins error");
        }
        return rc;
    }

    public int delete(DbaConnect dbc) {
        return delete(dbc, (SqlFieldCollection) null);
    }

    public int delete(DbaConnect dbc, Object[] keys) {
        return delete(dbc, getCollection(keys));
    }

    public int deletePKey(DbaConnect dbc) throws SQLException, Exception {
        SqlFieldCollection pkey = getPkey();
        if (null == pkey)
            throw new Exception("Pkey null");
        return delete(dbc, pkey);
    }

    /**
     * A new SqlDelete each call; delete(dbc) passes null where fields.
     */
    public int delete(DbaConnect dbc, SqlFieldCollection whrFlds) {
        delCmd = new SqlDelete(this);
        delCmd.setWhereFields(whrFlds);
        delCmd.exec(dbc);
        return delCmd.getResult();
    }

    public void create(DbaConnect dbc) {
        (new SqlCreateTable(this)).exec(dbc);
    }

    public void createIndex(DbaConnect dbc, String suffix, boolean unique, SqlFieldCollection col) {
        SqlCreateIndex ix = new SqlCreateIndex(this);
        ix.setIndexSufix(suffix);
        ix.setUnique(unique);
        ix.setFields(col);
        ix.exec(dbc);
    }

    public void drop(DbaConnect dbc) {
        // The table name is concatenated directly into the statement.
        dbc.execUpdate("DROP TABLE " + getTblName());
    }

    /**
     * keys must not be null; an empty array gives an empty collection, and element order is kept.
     */
    public SqlFieldCollection getCollection(Object[] keys) {
        SqlFieldCollection _col = new SqlFieldCollection();
        for (int i = 0; i < keys.length; i++)
            _col.add(keys[i]);
        return _col;
    }

    /**
     * The condition (1 < 0) returns no rows, but the result set still carries the column metadata.
     * Columns are read in order, starting at index 1.
     */
    public void setMetaDataStructure(DbaConnect dbc) throws Exception {
        ResultSet rs = dbc.execQuery("select * from " + sqlTableName + " where (1 < 0)");

        ResultSetMetaData rsmdta = rs.getMetaData();
        int cnt = rsmdta.getColumnCount();

        DynMessage msg = new DynMessage(sqlTableName);
        DdFieldBase dd = null;

        for (int i = 1; i <= cnt; i++) {
            dd = getColumnDefinition(rsmdta.getColumnName(i), rsmdta.getColumnType(i), rsmdta
                    .getPrecision(i), rsmdta.getScale(i));
            msg.add(dd);
        }
        rs.close();

        msg.setBuffer();
        setDtaStruct(msg);
    }

    /**
     * Splits at the first '.', e.g. "LIB.CUST" gives schema "LIB" and table "CUST". Without a dot
     * the schema stays null, which JDBC getColumns treats as no schema filter.
     */
    public void setMetaDataStructureFromSchema(DbaConnect dbc) throws Exception {
        String schema = null;
        String tblName = sqlTableName;
        int ndx = sqlTableName.indexOf('.');

        if (-1 != ndx) {
            schema = sqlTableName.substring(0, ndx);
            tblName = sqlTableName.substring(ndx + 1);
        }

        ResultSet rs = dbc.getDbcConnection().getMetaData().getColumns(null, schema, tblName, null);
        DynMessage msg = new DynMessage(tblName);

        while (rs.next()) {
            // Per JDBC getColumns, columns 4, 5, 7 and 9 are COLUMN_NAME, DATA_TYPE, COLUMN_SIZE
            // and DECIMAL_DIGITS.
            msg.add(getColumnDefinition(rs.getString(4), rs.getInt(5), rs.getInt(7), rs.getInt(9)));
        }
        rs.close();

        msg.setBuffer();
        setDtaStruct(msg);
    }

    /**
     * Character, binary and OTHER types become plain fields of length lgt; the numeric types
     * listed keep length and scale. Any unlisted type, e.g. Types.BIGINT, throws an Exception
     * naming the column, type and length.
     */
    public static DdFieldBase getColumnDefinition(String colName, int colType, int lgt, int dec)
            throws Exception {
        DdFieldBase dd = null;

        switch (colType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.OTHER:
            dd = new DdFieldBase(lgt);
            break;
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
            dd = new DdFieldNumerico(lgt, dec);
            break;
        case Types.DATE:
            dd = new DdFieldDate();
            break;
        case Types.TIME:
            dd = new DdFieldTime();
            break;
        case Types.TIMESTAMP:
            dd = new DdFieldDateTime(lgt);
            break;
        default:
            throw new Exception("ColName:" + colName + ":ColType:" + colType + "ColDataLength:"
                    + lgt);
        }
        dd.setName(colName);
        return dd;
    }

    /**
     * This and the next two methods only print a message; getConstraints and getForeignConstraints
     * return null.
     */
    public void genIndexes(DbaConnect dbc) throws Exception {
        System.out.println(getTblName() + " : genIndexes not defined");
    }

    public Object getConstraints() {
        System.out.println(getTblName() + " : getConstraints not defined");
        return null;
    }

    public SqlFieldCollection getForeignConstraints() {
        System.out.println(getTblName() + " : getForeignConstraints not defined");
        return null;
    }

    /**
     * Drop errors are swallowed, so a missing table does not stop the create. A unique "PK" index
     * is made only when getDb2Optimize() > 0 and getConstraints returns a non-null collection.
     */
    public void genTable(DbaConnect dbc) throws Exception {
        try {
            drop(dbc);
        } catch (Exception e) {
        }
        create(dbc);

        if (dbc.getDb2Optimize() > 0) {
            SqlFieldCollection fc;
            Object col = getConstraints();
            if (null != col) {
                SqlFieldCollection fclConstraints = (SqlFieldCollection) col;
                java.util.Iterator e = fclConstraints.iterator();
                while (e.hasNext()) {
                    // Each element must be a SqlFieldCollection; only those flagged TBL_PKEY get
                    // an index.
                    fc = (SqlFieldCollection) e.next();

                    if (fc.isModifier(SqlTable.TBL_PKEY))
                        createIndex(dbc, "PK", true, fc);
                }
            }
        }

        // Always runs last, whether or not any key index was created.
        genIndexes(dbc);
    }

}
