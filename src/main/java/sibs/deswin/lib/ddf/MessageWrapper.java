/*
 * Wraps a Mensagem by mapping each element name, once at construction, to a nested wrapper for a
 * sub-message or to a field wrapper of the given class for any other element. The data model is
 * built on demand by the factory over a new MessageDataModel.
 */
package sibs.deswin.lib.ddf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageWrapper implements IMessageWrapper
{
	private Mensagem msg = null;
	private HashMap hmp = null;
	private ArrayList lst = null;
	private IDCDataModelFactory idmFactory = null;

	public MessageWrapper( Mensagem pmsg )
	{
		this( pmsg, DdFieldWrapper.class );
	}

	public MessageWrapper( Mensagem pmsg, Class fldWrapperClass )
	{
		this( pmsg, fldWrapperClass, null );
	}

	public MessageWrapper( Mensagem pmsg, IDCDataModelFactory pidmFactory )
	{
		this( pmsg, DdFieldWrapper.class, pidmFactory );
	}

	public MessageWrapper( Mensagem pmsg, Class fldWrapperClass, IDCDataModelFactory pidmFactory )
	{
		msg = pmsg;
		idmFactory = pidmFactory;
		hmp = new HashMap();
		lst = new ArrayList();
		Object[] obj = msg.getElements();
		int lgt = obj.length;
		for( int i = 0; i < lgt; i++ )
		{
			IfElement ie = (IfElement) obj[i];
			if( ie.isMensagem() )
			{
				// Nested wrappers copy the factory held at this point, so a later setIdmFactory
				// call affects only this wrapper.
				MessageWrapper mWrp = new MessageWrapper( (Mensagem) ie, fldWrapperClass, idmFactory );
				hmp.put( ie.getName(), mWrp );
			}
			else
			{
				DdFieldWrapper gFldWrapper = (DdFieldWrapper) DdFieldWrapper.factory( fldWrapperClass );
				gFldWrapper.setIEF( ie );
				hmp.put( ie.getName(), gFldWrapper );
				// Only plain fields enter the ordered list, so getFieldWrappers omits
				// sub-messages; with duplicate names the map keeps the last element.
				lst.add( gFldWrapper );
			}
		}
	}

	public void setIdmFactory( IDCDataModelFactory idmFactory )
	{
		this.idmFactory = idmFactory;
	}

	@ Override
	public Mensagem getDataMsg()
	{
		return msg;
	}

	@ Override
	public Map getFieldMap()
	{
		return hmp;
	}

	public Object[] getFieldWrappers()
	{
		return lst.toArray();
	}

	@ Override
	public Object getDataModel()
	{
		return idmFactory.getInstance( this, new MessageDataModel( msg ) );
	}

	public Object getField( String fldName )
	{
		return hmp.get( fldName );
	}
}
