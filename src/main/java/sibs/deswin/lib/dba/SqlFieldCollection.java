/*
 * Ordered list of fields or field groups with a bit-flag modifier and a name. SqlCreateTable
 * iterates nested collections to build key constraints.
 */
package sibs.deswin.lib.dba;

import java.util.ArrayList;
import java.util.Iterator;

import sibs.deswin.lib.ddf.IfElement;
import sibs.deswin.lib.ddf.Mensagem;

public class SqlFieldCollection
{
	private ArrayList aList = new ArrayList();

	private int modifier = 0;
	
	private String name = null;

	public final String getName ()
	{
		return ( name );
	}
	
	public final void setName ( String nam )
	{
		name = nam;
	}
	
	public void setModifier ( int mod )
	{
	  modifier = mod;
	}
	
	/**
	 * True when the bits shared by modFlag and the stored modifier exceed SqlTable.TBL_BASE.
	 */
	public boolean isModifier ( int modFlag )
	{
	  return ( (modFlag & modifier) > SqlTable.TBL_BASE );
	}
	
	/**
	 * Adds each element of the message separately, not the message itself.
	 */
	public void add ( Mensagem msg )
	{
		IfElement[] elements = msg.getElements();
		int lgt = elements.length;
		for (int i=0;i<lgt; i++)
		{
			aList.add ( elements[i] );
		}
	}

	public void add ( Object o )
	{
		// Null values are skipped here, but the two-argument add wraps whatever it is given.
		if ( null != o )
			aList.add ( o );
	}

	public void add ( Object o, int atr )
	{
		aList.add ( new SqlFieldCollEntry( o, atr) );
	}

 	public Iterator iterator ()
 	{
 		return ( aList.iterator() );
 	}
 	
 	public boolean isEmpty ()
	{ 	  
		return ( aList.isEmpty() );
  } 	
  
  public void recycle ()
  {
  	aList.clear();
  }
  
  public int size ()
  {
  	return ( aList.size() );
  }
}
