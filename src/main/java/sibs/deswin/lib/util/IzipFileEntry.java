/*
 * Declares three callbacks, each allowed to throw: one taking a file name, one taking a detail
 * string, and one with no arguments.
 */
package sibs.deswin.lib.util;

public interface IzipFileEntry
{
    public boolean iniProcesso( String _filename )
            throws Exception;

    public void dtlProcesso( String _detail )
            throws Exception;
    
    public void fimProcesso()
            throws Exception;
}
