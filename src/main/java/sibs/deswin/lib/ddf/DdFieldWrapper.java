/*
 * Wraps an IfElement set through setIEF and reads or writes its name and value as strings. Every
 * value setter and most getters cast the element to DdFieldBase, so a wrapped element of another
 * type fails with ClassCastException. Before setIEF is called, these methods throw
 * NullPointerException.
 */
package sibs.deswin.lib.ddf;

public class DdFieldWrapper 
{
	private IfElement ie = null;
	
	protected void setIEF(IfElement pie)
	{
		ie = pie;
	}
	
	public IfElement getIEF()
	{
		return ie ;
	}
	
	public String getName()
	{
		return ie.getName();
	}
	
	public void setValue(String val)
	{
		((DdFieldBase)ie).set(val) ;
	}
	
    public String getValue()
    {
        return ie.toString() ;
    }

    public String getUIValue()
    {
        return ((DdFieldBase)ie).toGui() ;
    }
    
    public String getNUMValue()
    {
        return String.valueOf(((DdFieldBase)ie).getLong());
    }
    
    public void setUIValue(String value)
    {
        ((DdFieldBase)ie).set(value) ;
    }
    
    @Override
	public String toString()
    {
       return ie.toString();
    }
    
    
    /**
     * Creates an instance through the no-argument constructor; on any failure it prints the stack
     * trace and returns null, so callers must check the result.
     */
    public static Object factory(Class cls)
    {
    	try
    	{
    		return cls.newInstance();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		return null;
    	}
    }
	public String getRAWValue() 
	{
		return ((DdFieldBase) ie).toString();
	}

	public void setRAWValue(String val)
	{
		((DdFieldBase) ie).set(val);
		
	}

}
