/*
 * Lists the directory entries that pass a set of filters, serving as the FilenameFilter that
 * File.list calls for each name. listFiles records the root and stores the accepted names in
 * _list. getList, getSize, getFile and the sort methods then read or reorder that same array in
 * place, so listFiles must run before them. The filters are directories-only or no-directories, a
 * case-insensitive name prefix, an extension suffix, and a flag that inverts the name and
 * extension tests.
 */
package sibs.deswin.lib.util;

import java.io.File;
import java.io.FilenameFilter;

public class FileSearch implements FilenameFilter
{
    private File        _root    = null;
    private String[]    _list    = null;
    private boolean     _odir    = false;
    private boolean     _ndir    = false;
    private String      _oext    = null;
    private String      _fnam    = null;
    private boolean     _wild    = false;
    private boolean     _notf    = false;

    public String[] listFiles()
    {
        return listFiles(_root);
    }

    public String[] listFiles( File root )
    {
        _root = root;
        // File.list returns null when root is not a directory or cannot be read; that becomes an
        // empty array.
        _list = root.list(this);
        if ( null == _list)
            _list = new String[0];
        return _list;
    }

    public void setRoot( File root )  { _root = root; }
    public void setRoot( String root ){ _root = new File( root ); }
    public void setDirOnly( boolean _par ) { _odir = _par; }
    public void setDirNone( boolean _par ) { _ndir = _par; }
    /**
     * _wild is always set here, so a name given this way matches as a case-insensitive prefix.
     */
    public void setFname( String fnm )     { _fnam = fnm; _wild = true; }
    public void setNotCondition( boolean b){ _notf = b; }

    /**
     * Stored upper-case so accept can compare it with the upper-cased name; null clears the
     * filter. The test is a plain suffix, so any dot must be part of ext.
     */
    public void setExtOnly( String ext )
    {
        _oext = ext;
        if ( _oext != null )
            _oext = ext.toUpperCase();
    }

    public File     getRoot()                   { return _root; }
    public String[] getList()                   { return _list; }
    public int      getSize()                   { return _list.length; }

    /**
     * ixd indexes the current order of _list, which the sort methods change.
     */
    public File getFile(int ixd)
    {
        return new File(_root,_list[ixd]);
    }

    /**
     * The directory filters reject whatever _notf says. A failed name or extension test returns
     * _notf, and passing every test returns !_notf, so with _notf set an entry is accepted exactly
     * when it fails one of those tests.
     */
    public boolean accept(File f, String fname)
    {
        File sf = new File(f,fname);
        if (sf.isDirectory()) {
            if (_ndir)
                return false;
        } else {
            if (_odir)
                return false;
        }

        if (_fnam!=null) {
            if ( _wild ) {
                if (!fname.toUpperCase().startsWith(_fnam.toUpperCase())) {
                    return _notf;
                }
            } else {
                if (!fname.equalsIgnoreCase(_fnam)) {
                    return _notf;
                }
            }
        }

        if ( _oext != null ) {
            fname = fname.toUpperCase();
            if (!fname.endsWith(_oext)) {
                return _notf;
            }
        }
        return (!_notf);
    }

    /**
     * Cuts at the last dot: "a.b.c" gives "a.b", a name without a dot comes back whole, and
     * ".profile" gives an empty string.
     */
    public final static String getFileName(File f)
    {
        String name = f.getName();
        int indx = name.lastIndexOf(".");
        if (indx == -1)
            return name;
        return name.substring(0,indx);
    }

    /**
     * Exchange sort in place using String.compareTo, which is case-sensitive UTF-16 order, with
     * O(n^2) comparisons.
     */
    public String[] getListAscending() {
        int nrelements = _list.length;
        String _tmp = null;

        for (int i = 0; i < (nrelements - 1); i++)
            for (int j = (i + 1); j < nrelements; j++)
                if (_list[i].compareTo(_list[j]) > 0) {
                    _tmp = _list[i];
                    _list[i] = _list[j];
                    _list[j] = _tmp;
                }

        return _list;
    }

    /**
     * Sorts oldest first; lastModified is read from disk on every comparison and is 0 for an entry
     * that no longer exists, which puts such entries first.
     */
    public String[] getListAscendingLastModified() {
        int nrelements = _list.length;
        String _tmp = null;

        for (int i = 0; i < (nrelements - 1); i++)
            for (int j = (i + 1); j < nrelements; j++)
            {
                File fi = new File(_root,_list[i]);
                long fiLastModified = fi.lastModified();
                File fj = new File(_root,_list[j]);
                long fjLastModified = fj.lastModified();
                if (fiLastModified > fjLastModified) {
                    _tmp = _list[i];
                    _list[i] = _list[j];
                    _list[j] = _tmp;
                }
            }

        return _list;
    }

    /**
     * Same exchange sort with the comparison reversed, giving descending order.
     */
    public String[] getListDescending() {
        int nrelements = _list.length;
        String _tmp = null;

        for (int i = 0; i < (nrelements - 1); i++)
            for (int j = (i + 1); j < nrelements; j++)
                if (_list[i].compareTo(_list[j]) < 0) {
                    _tmp = _list[i];
                    _list[i] = _list[j];
                    _list[j] = _tmp;
                }

        return _list;
    }

}
