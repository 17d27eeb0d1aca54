/*
 * Views one Mensagem's occurrences as a collection: the size is its occurrence count, get moves
 * the shared message to one occurrence, and listing and iteration use cloned occurrences.
 */
package sibs.deswin.lib.ddf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MessageDataModel implements IDataCollection
{
	private Mensagem msg = null;

	public MessageDataModel( Mensagem pmsg )
	{
		add( pmsg );
	}

	public void add( Mensagem pmsg )
	{
		msg = pmsg;
	}

	public Object get( int i )
	{
		if( i >= size() ) { throw new NoSuchElementException(); }
		// Every call returns the same object repositioned at index i, so read it before the next
		// get; a failed move is swallowed.
		try {
			msg.setOcorrencia( i ); }
		catch( Exception e ) {}
		return msg;
	}

	public List getList()
	{
		ArrayList lst = null;
		try {
			Mensagem aMsg[] = msg.getClonedOcorrencias();
			lst = new ArrayList();
			for( int i = 0; i < aMsg.length; i++ )
			{
				lst.add( aMsg[i] ); } }
		catch( Exception e ) {}
		return lst;
	}

	public String getName()
	{
		return null;
	}

	public boolean isEmpty()
	{
		return size() < 1;
	}

	public Iterator iterator()
	{
		return getList().iterator();
	}

	public void setName( String pname ) {}

	public int size()
	{
		return msg.getNumOcorrencias();
	}
}
