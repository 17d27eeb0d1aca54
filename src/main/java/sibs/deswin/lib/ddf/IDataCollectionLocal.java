/*
 * Extends a data collection with lookups by field and value, each given as text or as field
 * objects, and with key lists per field.
 */
package sibs.deswin.lib.ddf;

public interface IDataCollectionLocal extends IDataCollection
{
	public String find(String fname,String vlfind);
	public String find(String fname,DdFieldBase dfvlfind);
	public String find(DdFieldBase dffname,String vlfind);
	public String find(DdFieldBase dffname,DdFieldBase dfvlfind);
	public String[] getKeys(String fname);
	public String[] getKeys(DdFieldBase dffname);
}
