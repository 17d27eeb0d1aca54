/*
 * Pairs an object with an int attribute. The attribute defaults to 0, and the no-argument
 * constructor leaves the object null.
 */
package sibs.deswin.lib.dba;

public class SqlFieldCollEntry
{
  private Object objEntry;

	private int objAttribute= 0;

  public SqlFieldCollEntry()
  {}
  
  public SqlFieldCollEntry( Object obj)
  {
    objEntry  = obj;
  }
  
  public SqlFieldCollEntry( Object obj, int atr)
  {
    objEntry  = obj;
    objAttribute = atr;
  }
  
	public Object get()
  {
    return objEntry;
  }
  
	public int getAtr()
  {
    return objAttribute;
  }
  
	public void set( Object obj )
  {
    objEntry = obj;
  }
  
	public void setAtr( int atr )
  {
    objAttribute = atr;
  }
  
}
