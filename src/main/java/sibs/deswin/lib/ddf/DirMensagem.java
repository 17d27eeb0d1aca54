package sibs.deswin.lib.ddf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import sibs.deswin.lib.util.IntFinderAdapter;

/**
 * Registry of message definitions keyed by the number getKey takes from the first four bytes of
 * each name. A key maps to one DdDirMensagem, or to an array when several names share the key.
 */
public abstract class DirMensagem
{

    private static int MSG_NAME_LGT = 4 ;

    /*
     * A estrutura do HASH MAP é : Chave : Valor HASH tem sempre 4 números Valor
     * : existe duas hipótese, ou uma mensagem ou um vector de mensagens 
     * No caso do vector de mensagens, conterá mensagens que tem a mesma chave
     */

    protected static void add(HashMap mp, DdDirMensagem obj) 
    {
		// Any failure, such as a null name or one shorter than four bytes, is printed and the
		// entry is not registered.
		try
		{
			IntFinderAdapter fa = new IntFinderAdapter(
				    getKey( obj.getName().getBytes(), 0 ));
			Object x = mp.get(fa);
			if (null == x) 
			{
			    mp.put(fa,obj);
			} 
			else 
			{
			    DdDirMensagem[] dda;
			    if (x instanceof DdDirMensagem) 
			    {
				// The second entry under a key turns the single value into an array: the old entry
				// goes first and the new one goes last.
				dda = new DdDirMensagem[2] ;
				dda[0] = (DdDirMensagem) x ;
			    } 
			    else 
			    {
				dda = (DdDirMensagem[])x ;
			    	// The array grows by one for each entry, so lookups try entries in insertion
			    	// order and the first match wins.
			    	DdDirMensagem[] ndda = new DdDirMensagem[dda.length+1];
	
				    for (int i = 0; i < dda.length; i++) 
				    {
				    	ndda[i] = dda[i];
				    }
				    dda = ndda;
			    }
			    dda[dda.length-1] = obj;
			    mp.put( fa, dda );
            }
		}
		catch (Throwable e) 
	    {
		    e.printStackTrace();
		}
	}

    protected static DdDirMensagem 
                    discoverDdDirMsg(HashMap mp, 
                                     IntFinderAdapter fa, 
                                     byte[] buffer, 
                                     int ofs, 
                                     int lgt) 
    {
        int key = getKey( buffer, ofs ) ;
        Object x;
        // fa is a reusable probe key that is changed and then looked up. Callers must pass the
        // same shared instance, or the lock does not serialize them.
        synchronized ( fa )
        {
            fa.set( key ) ;
            x = mp.get( fa ) ;
        }

        if (null == x) // Caso não ache mensagem com a chave passada como parâmetro
            return null ; // então a mensagem é nula

        DdDirMensagem d = null;

        if (x instanceof DdDirMensagem) 
        {
            d = (DdDirMensagem) x;
            return discover( d, buffer, ofs, lgt ) ; // Verifica se a mensagem
                                                  // deve ser decodificada
        } 
        else 
        { // Como o vetor apesar de ter a mesma chave pode não ser do mesmo tipo
                        // de mensagem, então é preciso um ciclo for para verificar se o array de
                        // bytes contém a informação relevante
            DdDirMensagem[] dda = (DdDirMensagem[]) x ;
            for (int i = 0; i < dda.length; i++)
            {
                d = discover( dda[i], buffer, ofs, lgt ) ;
                if (null != d)
                    return d ;
            }
        }
        return null ;
    }

    private static DdDirMensagem discover(DdDirMensagem d, 
                                          byte[] buffer, 
                                          int ofs,
                                          int lgt) 
    {
        // Version characters sit in the name right after the four key characters. For a name
        // "1234AB" with vrsLgt 2 and vrsOfs 10, buffer[ofs+10] must be 'A' and buffer[ofs+11] must
        // be 'B'.
        int dlgt = d.getVrsLgt();
        if ( dlgt > 0) 
        { //Mensagem com VERSÃO
            int dofs = ofs + d.getVrsOfs( );
            String key = d.getName() ;
            //
            //	Isolate disambiguating field and match
            //
            for ( int i = 0 ; i < dlgt ; i++)
            {
                if ( key.charAt(MSG_NAME_LGT+i) != buffer[dofs+i])
                {
                    return null ;
                }
            }
        }

        // Check for minimum length requirement
        int aux = d.getMinLgt( );
        if ( lgt <  aux)
            return null ;
        // Check for maximum length requirement
        aux = d.getMaxLgt( );
        // A maximum of zero or less means there is no upper limit.
        if ( lgt > aux && aux > 0)
            return null ;
        //
        //	If it got here, all criteria were met: it is just what was
        //       looking for...
        //
        return d ;
    }
    //
    //	Builds joined table of DdDirMensagem fields, for each of the messages
    //       in the hash map
    //
    protected static HashMap getJoin(HashMap mp, Object[] fields) 
    {
		HashMap join;
		DdDirMensagem d = null ;
	
		join = new HashMap();
	
		Iterator itr = mp.keySet().iterator();
		while(itr.hasNext())
		{
	        Object x = mp.get(itr.next() );
	        if (x instanceof DdDirMensagem) 
	        {
	            d = (DdDirMensagem) x ;
	            // The result is keyed by object class, so a later definition with the same class
	            // replaces an earlier one.
	            join.put(d.getObjectClass(), makeJoin(d, fields) );
	        } 
	        else 
	        {
				DdDirMensagem[] dda = (DdDirMensagem[]) x ;
				for (int i = 0; i < dda.length; i++) 
				{
				    d = dda[i];
				    join.put(d.getObjectClass(), makeJoin(d, fields) );
				}
	        }
		}
		return join ;
		}

    protected static HashMap getAllMessages( HashMap mp )
    {
        HashMap htr = new HashMap() ;
        DdDirMensagem d = null ;
        
        Iterator itr = mp.values().iterator() ;
        while ( itr.hasNext() )
        {
	        Object x = itr.next();
	        if ( x instanceof DdDirMensagem )
	        {
	            d = (DdDirMensagem)x ;
	            // The result is keyed by full name, so duplicate names keep only the last one
	            // seen.
	            htr.put( d.getName(), d ) ;
	        }
	        else
	        {
		    DdDirMensagem[] dda = (DdDirMensagem[])x ;
		    for ( int i = 0 ; i < dda.length ; i++ )
		    {
		        d = dda[i] ;
		        htr.put( d.getName(), d ) ;
		    }
	        } ;
        }
        return htr ;
    }

    private static int[] makeJoin( DdDirMensagem d, Object[] fields ) 
    {
        // Each slot holds the index into that class's getFields() array, or -1 if no field
        // matches. The index is only meaningful against that same array. Names must be Strings and
        // match ignoring case, and the first match wins.
        int[] ndx = new int[fields.length] ;
        Field[] fld = d.getObjectClass().getFields();
        for (int i = 0; i < fields.length; i++) 
        {
            ndx[i] = -1;
            for (int j = 0; j < fld.length; j++) 
            {
                if (fld[j].getName().equalsIgnoreCase(
                        (String) fields[i])) 
                {
                    ndx[i] = j;
                    break;
                }
            }
        }
	return ndx;
    }
    //
    //	Get the decimal key from the 4 digits of the msg name
    //

	public static int getKey( byte[] buffer, int ofs ) 
	{
		// The raw byte values are weighted 10000, 1000, 100 and 10: bytes b0..b3 give b0*10000 +
		// b1*1000 + b2*100 + b3*10. add and discoverDdDirMsg must both go through this method so
		// their keys agree.
		int res=0, mlt=10000;
		int i = MSG_NAME_LGT ;
		while ( i-- > 0 ) 
		{
				res += buffer[ofs++] * mlt;
			    mlt /= 10 ;
		}
		return res ;
	}
}
