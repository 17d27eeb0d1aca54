/*
 * Reads a zip archive and passes the text of chosen entries, line by line, to the IzipFileEntry
 * callback given at construction. The callback's iniProcesso gets each entry name and decides
 * whether it is read, dtlProcesso gets every line, and fimProcesso runs when the entry ends.
 * Entries are taken in archive order, in ascending name order, or by name, and close releases the
 * archive opened here.
 */
package sibs.deswin.lib.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProcZipFileAsText {
	
	private IzipFileEntry 	_zfe	= null;
	private ZipFile			_zpf 	= null;
	
	public ProcZipFileAsText(File _zipFile, IzipFileEntry zfe ) throws Exception {
		_zfe = zfe ;
		_zpf = new ZipFile( _zipFile );
	}

	public void close() {
		try { _zpf.close(); } catch ( Exception x ) {}
	}

	/**
	 * Walks the entries twice, first to count them and then to collect their names, sorts the
	 * names, and looks each entry up again by name.
	 */
	public void processaSortedEntries() throws Exception {
		Enumeration e = _zpf.entries();
		ZipEntry	_zpe = null;
		int cnt = 0;
		
		while ( e.hasMoreElements() ) {
			cnt++;
			e.nextElement();
		}
		
		String[] Entries = new String[cnt]; 
		e = _zpf.entries();
		
		cnt = 0;
		while ( e.hasMoreElements() ) {
			_zpe = (ZipEntry) e.nextElement();
			Entries[cnt] = _zpe.getName();
			cnt++;
		}

		Entries = sortStringArray( Entries );
		
		for ( int i = 0; i < cnt; i ++ ) {
			if ( _zfe.iniProcesso( Entries[i] ) ) {
				processaEntry( _zpf.getEntry( Entries[i] ) );
			}
		}
	}

	/**
	 * Exchange sort in place by String.compareTo, so order follows character codes and uppercase
	 * names come before lowercase ones; the same array is returned.
	 */
	private String[] sortStringArray( String[] Files ) {
		int nrelements = Files.length ;
		String tmp = null;
		
		for ( int i = 0; i < nrelements - 1 ; i++ )	{
			for ( int j = i + 1; j < nrelements; j++ ) {
				if ( Files[i].compareTo( Files[j] ) > 0 ) {
					tmp = Files[i];
					Files[i] = Files[j];
					Files[j] = tmp;
				}
			}
		}

		return Files ;
	}
	
	public void processaEntries() throws Exception {
		Enumeration e = _zpf.entries();
		ZipEntry _zpe = null;

		while ( e.hasMoreElements() ) {
			_zpe = (ZipEntry) e.nextElement();
			if ( _zfe.iniProcesso( _zpe.getName() ) ) {
				processaEntry( _zpe );
			}
		}
	}
		
	public void processaEntry( String sZipEntry ) throws Exception {
		ZipEntry _zpe = _zpf.getEntry( sZipEntry );
		if ( ( _zpe != null ) && 
		     ( _zfe.iniProcesso( _zpe.getName() ) ) ) { 
			processaEntry( _zpe );
		}
	}

	public void processaEntry( ZipEntry _zpe ) throws Exception {
		BufferedReader _brdr = new BufferedReader( new InputStreamReader( _zpf.getInputStream( _zpe ) ) );
		String _msg = null ;
	
		try {
			while( ( _msg = _brdr.readLine() ) != null ) {
				_zfe.dtlProcesso( _msg );
			}
		} finally {
			_brdr.close();
		}
		
		// Reached only when reading finishes, since an exception from the reader or the callback
		// skips it after the reader has been closed.
		_zfe.fimProcesso();
	}
}
