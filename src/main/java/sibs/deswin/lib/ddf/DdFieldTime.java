/*
 * Six-digit time field HHMMSS whose text form is HH.MM.SS. formatGUI builds that text for toDB,
 * which quotes it, and the set override fills the field from the digits of any text.
 */
package sibs.deswin.lib.ddf;

import java.sql.Types;

/**
 * Time field.
 * Sub-Class that represents a field "HHMMSS".
 */
public class DdFieldTime extends DdFieldNumerico {

	//====================================================================================

	public DdFieldTime () { super(6); }
	public DdFieldTime (String name) { super (0, name, 6, 0); }

	//------------------------------------------------------------------------------------

	public int getType () { return Types.TIME; }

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
		// Unlike the date-time field, an empty time is written as stored, so six zeros give
		// '00.00.00'.
		sbf.append("\'");
		formatGUI (sbf);
		sbf.append("\'");
	}

	//------------------------------------------------------------------------------------

	private final void formatGUI (StringBuffer sbf) {
		byte[] buf = _buf;
		int    ofs = _ofs;

		// Add the time (HH.MM.SS)
		sbf.append ((char)buf[ofs++]);
		sbf.append ((char)buf[ofs++]);
		sbf.append ('.');

		sbf.append ((char)buf[ofs++]);
		sbf.append ((char)buf[ofs++]);
		sbf.append ('.');

		sbf.append ((char)buf[ofs++]);
		sbf.append ((char)buf[ofs++]);
	}
	// Copies only the digits of the source, right-aligned, filling the left with zeros.
	//------------------------------------------------------------------------------------
	protected void set (
			byte[] bufsrc, int ofssrc, int lgtsrc, int ndcsrc,
			byte[] bufdst, int ofsdst, int lgtdst
	) {
		int ofs = ofsdst + lgtdst;
		byte chr;
		// Scans from the source's right end keeping digits only, e.g. 9:05 gives 000905 and
		// 12:34:56:78 gives 345678, the leftmost extra digits dropped.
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
