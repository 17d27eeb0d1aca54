package sibs.deswin.lib.ddf;

/**
 * Utility methods for fields.
*/
abstract public class DdFieldUtil {

	//------------------------------------------------------------------------------------

	public static String toGui (DdFieldBase ddf) { return ddf.toGui(); }

	//------------------------------------------------------------------------------------


	/**
	 * Returns the formatted field without surrounding spaces,
	 * or an empty string when the field is empty.
	 */
	public static String toGui (DdFieldNumerico ddf) {
		return ddf.isEmpty() ? "" : ddf.toGui().trim();
	}

	//------------------------------------------------------------------------------------

}
