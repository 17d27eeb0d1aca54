/*
 * Keeps Property objects in a java.util.Properties table, loaded from and saved to one file as
 * either key=value text or XML. XML mode is on when the file name contains ".xml" and can be
 * switched with setXMLOutput. Text loading lets Properties read plain strings, then replaces each
 * with a Property parsed from it, so later getProperty calls return Property objects. XML loading
 * hands the file to PpfXMLHandler, which is given this object. readFrom skips a reload while the
 * file's modification time is unchanged.
 */
package sibs.deswin.lib.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

import sibs.deswin.lib.pxml.XMLParser;
import sibs.deswin.lib.pxml.ppf.PpfXMLHandler;

public class PropertyFile {
	private static String HEADERXML	= "<?xml version='1.0' encoding='ISO-8859-1' ?>" ;
	private static final char[] crlf = { '\r', '\n' } ;
	
	private boolean _xml 		 = false;
	private File _filename		 = null;
	private Properties _prp 	 = null;
	private long	   _lstmodif = -1;
	
	/**
	 * Errors while reading an existing file are printed and not rethrown, so the object is still
	 * built, possibly empty; for a missing file only its parent directories are created.
	 */
	public PropertyFile( File fname ) throws Exception {
		_prp		= new Properties();
		_filename 	= fname;
		_lstmodif	= -1;
		
		try {
			// formato XML se o nome contiver ".xml"
			_xml = -1 != _filename.getName().indexOf( ".xml" );	
			
			if ( ! _filename.exists() ) {
				if ( null != _filename.getParent() )
					new File ( _filename.getParent() ).mkdirs();
			} else {
				readFrom();
			}		
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public PropertyFile( String fname ) throws Exception {
		this( new File( fname ) );
	}

	public PropertyFile( File dir, String name ) throws Exception {
		this( new File( dir, name ) );
	}
	
	public void setXMLOutput( boolean xml ) {
		_xml = xml;
	}
	
	/**
	 * Returns false without reading when a previous read recorded the same modification time; the
	 * first call always reads because the time starts at -1.
	 */
	public boolean readFrom() throws Exception {
		if ( _lstmodif != -1 &&
		  _filename.lastModified() == _lstmodif ) {
			return false;
		}

		_lstmodif = _filename.lastModified();
		_prp.clear();
		
		if ( _xml ) {
			readFromXML();
			return true;
		}
		
		FileInputStream fis = new FileInputStream( _filename );
		_prp.load( fis );
		fis.close();
		
		Enumeration	e = _prp.propertyNames();
		while ( e.hasMoreElements() ) {
			String prpName = (String) e.nextElement();
			// The value is still the raw string that Properties loaded; add below then stores the
			// parsed Property.
			String prpParm = (String) getProperty( prpName );
			
			Property ent = new Property( prpName );
			ent.parseParams( prpParm );
			add( ent );
		}
		
		return true;
	}
	
	private void readFromXML() throws Exception {
		PpfXMLHandler handler = new PpfXMLHandler();
		handler.setPropertyFile( this );
	    XMLParser parser = new XMLParser();
	    parser.setValidating( false );
	    parser.setHandler( handler );
	    parser.parse( new FileInputStream( _filename ) );
	}

	public void writeTo() throws Exception {
		if ( _xml ) {
			writeToXML();
			return;
		}
		
		FileWriter fwrt = new FileWriter( _filename, StandardCharsets.ISO_8859_1 );
		BufferedWriter bwrt = new BufferedWriter( fwrt );
		
		String[] keys = getKeys();
		int lgt = keys.length;
		for ( int i=0; i<lgt; i++ ) {
			bwrt.write( ((Property) getProperty( keys[i] )).toString() );
			bwrt.newLine();
		}
		
		bwrt.close(); fwrt.close(); bwrt = null; fwrt = null;
	}
	
	/**
	 * Writes to the file's path with its last extension replaced by xml, or with .xml appended,
	 * and uses the file name without extension, upper-cased, as the root tag.
	 */
	private void writeToXML() throws Exception {
		String filename = _filename.getAbsolutePath();
		int ndx = filename.lastIndexOf( "." );
		if ( -1 != ndx ) {
			filename = filename.substring( 0, ndx + 1 ) + "xml" ;
		} else {
			filename = filename + ".xml";
		}
		
		FileWriter fwrt = new FileWriter( filename, StandardCharsets.ISO_8859_1 );
		BufferedWriter bwrt = new BufferedWriter( fwrt );
		
		String[] keys = getKeys();
		int lgt = keys.length ;
		
		bwrt.write( HEADERXML );
		bwrt.newLine();
		
		String starttag = _filename.getName();
		if ( -1 != starttag.lastIndexOf( "." ) )
			starttag = starttag.substring( 0, starttag.lastIndexOf( "." ) );
		bwrt.write( "<" + starttag.toUpperCase() + ">" );
		bwrt.newLine();
		
		for ( int i=0; i<lgt; i++ ) {
			bwrt.write( "\t" + ((Property) getProperty( keys[i] )).toXML() );
		}
		
		bwrt.newLine();
		bwrt.write( "</" + starttag.toUpperCase() + ">" );
		
		bwrt.close(); fwrt.close(); bwrt = null; fwrt = null;
	}
	
	/**
	 * Unlike writeToXML, the root tag here is the full file name, extension included, as given.
	 */
	public String toXML() {
		StringBuffer _sbf = new StringBuffer();
		
		_sbf.append( HEADERXML );   _sbf.append( crlf );

		_sbf.append( "<" + _filename.getName() + ">" ); _sbf.append( crlf );
		
		String[] keys = getKeys();
		for ( int i = 0; i < keys.length ; i ++ ) {
			Property ppt = (Property) getProperty( keys[i] );
			_sbf.append( ppt.toXML() );
		}
		
		_sbf.append( "</" + _filename.getName() + ">" );
		return _sbf.toString() ;
	}
	
	/**
	 * Names come in the hash-table order Properties enumerates them, so the text and XML output is
	 * neither sorted nor in insertion order.
	 */
	public String[] getKeys() {
		int i = 0;
		String codes[] = new String[ _prp.size() ];
		Enumeration e = _prp.propertyNames();
		while ( e.hasMoreElements() ) {
			codes[i] = (String) e.nextElement();
			i++;
		}	
		return codes;
	}

	public Object getProperty( Object name ) {
		return _prp.get( name );
	}

	public void add( Property obj ) {
		_prp.put( obj.getKey(), obj );
	}

	public boolean delete() {
		return ( _filename.delete() );
	}

	public File getFile() {
		return _filename;
	}

	public int size() {
		return _prp.size();
	}	
}
