package sibs.deswin.lib.ddf;

/**
 * Generic Timestamp field
 */
public class DdFieldTimestamp extends DdFieldBase {

	//====================================================================================

	public DdFieldTimestamp(int lgt) { super(lgt); }

	//------------------------------------------------------------------------------------

	public int getType () { return 93; }

	//====================================================================================

} // class
