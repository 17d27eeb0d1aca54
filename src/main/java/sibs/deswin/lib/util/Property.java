/*
 * Holds a named group of string pairs, filled by setItem or by parsing text such as "a=1;b=2". It
 * writes them back out either as one "key=name=value;" line or as an XML element with one child
 * element per pair. Both outputs follow the hashtable's enumeration order, not insertion order.
 */
package sibs.deswin.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Property {
	private static final char[] crlf = { '\r', '\n' } ;

	private String		_key = null;
	private Hashtable	_ht  = null;
	
	public Property( String key ) {
		_ht 	= new Hashtable();
		_key	= key;
	}

	public Enumeration getKeys() {
		return _ht.keys();
	}
	
	public String getKey() {
		return _key ;
	}

	public String getItem( Object name ) {
		return (String) _ht.get( name );
	}

	/**
	 * Values should be Strings, since getItem, toString and toXML cast them and would throw
	 * ClassCastException otherwise.
	 */
	public void setItem( Object name, Object value ) {
		_ht.put( name, value );
	}
	
	public void parseParams( String params ) {
		StringTokenizer st = new StringTokenizer( params, ";" );
		while ( st.hasMoreTokens() ) {
			String tkn = st.nextToken();
			// Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c". Tokens without
			// '=' are skipped.
			int ndx = tkn.indexOf( "=" );	
			if ( ndx != -1 ) { 
				_ht.put( tkn.substring( 0, ndx ), tkn.substring( ndx + 1 ) );
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sbf = new StringBuffer();
		
		sbf.append( _key );
		sbf.append( "=" );
		
		Enumeration e = _ht.keys();
		while ( e.hasMoreElements() ) {
			String keyName = (String) e.nextElement();
			
			sbf.append( keyName );
			sbf.append( "=" );
			sbf.append( (String) _ht.get( keyName ) );
			sbf.append( ";" );
		}
		
		return sbf.toString();
	}
	
	public String toXML() {
		StringBuffer sbf = new StringBuffer();
		
		sbf.append( "  <" + _key + ">" ); sbf.append( crlf );
		
		Enumeration e = _ht.keys();
		while ( e.hasMoreElements() ) {
			String keyName  = (String) e.nextElement();
			String keyValue = (String) _ht.get( keyName );
			sbf.append( "    <" + keyName + ">" );
			// & is replaced first so the & inside the inserted &lt; is not escaped again.
			sbf.append( keyValue.replace( "&", "&amp;" ).replace( "<", "&lt;" ) );	// como XMLUtil.vldChars
			sbf.append( "</" + keyName + ">" ); sbf.append( crlf );
		}
		
		sbf.append( "  </" + _key + ">" ); sbf.append( crlf );
		
		return sbf.toString();
	}
}
