/*
 * Holds a date, time or timestamp as ASCII digits, with the field length choosing the kind.
 * formatGUI puts separators between digit pairs to build the quoted text that toDB appends, and
 * the set override fills the field from any text by keeping only its digits.
 */
package sibs.deswin.lib.ddf;

import java.sql.Types;

/**
 * Generic DateTime field
 */
public class DdFieldDateTime extends DdFieldNumerico {

	//====================================================================================

	public DdFieldDateTime (int lgt) { super(lgt); }
	public DdFieldDateTime (int lgt, int dec) { super(lgt); }

	public DdFieldDateTime (int cod, int lgt, int dec) { super(lgt); }

	//------------------------------------------------------------------------------------

	public int getType () {
		int type;
		     // Example: length 8 gives DATE, 6 gives TIME, and 14 gives TIMESTAMP.
		     if (8 == _lgt) type = Types.DATE;
		else if (6 == _lgt) type = Types.TIME;
		else                type = Types.TIMESTAMP;
		return type;
	}

	//------------------------------------------------------------------------------------

	private String xtoGui () {
		StringBuffer sbf = new StringBuffer(_lgt + 2);
		String       strGui;
		synchronized (sbf) {
			formatGUI (sbf);
			strGui = sbf.toString();
		} // synchronized
		return strGui;
	}

	//------------------------------------------------------------------------------------

	public void toDB (StringBuffer sbf) {
		// An empty DATE field is given the value 10101 before formatting; times and timestamps are
		// written as they stand.
		if (isEmpty() && (Types.DATE == getType())) set(10101);
		sbf.append("\'");
		formatGUI (sbf);
		sbf.append("\'");
	}

	//------------------------------------------------------------------------------------

	private final void formatGUI (StringBuffer sbf) {
		byte[] buf = _buf;
		int    ofs = _ofs;
		char   sep;
		// Lengths above 6 start with two extra digits and put '-' between date pairs, so 12345678
		// becomes 1234-56-78, while a 6-digit 123456 becomes 12.34.56.
		if (_lgt > 6) {
			sep = '-';
			sbf.append ((char)buf[ofs++]);
			sbf.append ((char)buf[ofs++]);
		}
		else
			sep = '.';

		// Add the date
		sbf.append ((char)buf[ofs++]);
		sbf.append ((char)buf[ofs++]);
		sbf.append (sep);

		sbf.append ((char)buf[ofs++]);
		sbf.append ((char)buf[ofs++]);
		sbf.append (sep);

		sbf.append ((char)buf[ofs++]);
		sbf.append ((char)buf[ofs++]);
		if (_lgt > 8) {
			sbf.append (sep);
			sbf.append ((char)buf[ofs++]);
			sbf.append ((char)buf[ofs++]);
			if (_lgt > 10) {
				// Pairs after the date use '.', so 14 digits 12345678901234 give
				// 1234-56-78-90.12.34.
				sbf.append ( sep = '.');
				sbf.append ((char)buf[ofs++]);
				sbf.append ((char)buf[ofs++]);
				if (_lgt > 12) {
					sbf.append (sep);
					sbf.append ((char)buf[ofs++]);
					sbf.append ((char)buf[ofs++]);
				}
			}
		}
	}
	// Copies only the digits of the source, right-aligned, filling the left with zeros.
	//------------------------------------------------------------------------------------
	protected void set (
			byte[] bufsrc, int ofssrc, int lgtsrc, int ndcsrc,
			byte[] bufdst, int ofsdst, int lgtdst
	) {
		int ofs = ofsdst + lgtdst;
		byte chr;
		// Walks the source from its right end and skips separators; once the destination is full,
		// any leftover leftmost digits are dropped. Example: 12:34:56 into 6 bytes gives 123456.
		while (lgtsrc --> 0 && lgtdst > 0) {
			if ((chr = bufsrc[ofssrc + lgtsrc]) >= '0' && chr <= '9') {
				bufdst[--ofs] = chr;
				--lgtdst;
			} //if
		} // while

		while (lgtdst --> 0)
			bufdst[--ofs] = '0';
		return;
	}

	//====================================================================================

} // class
