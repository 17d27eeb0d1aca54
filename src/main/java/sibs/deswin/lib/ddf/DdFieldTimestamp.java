package sibs.deswin.lib.ddf;

import java.sql.Types;

/**
 * Generic Timestamp field
 */
public class DdFieldTimestamp extends DdFieldBase {

	//====================================================================================

	public DdFieldTimestamp(int lgt) { super(lgt); }

	//------------------------------------------------------------------------------------

	public int getType () { return Types.TIMESTAMP; }

	//====================================================================================

} // class
