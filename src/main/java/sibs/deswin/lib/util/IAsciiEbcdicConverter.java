/*
 * Converts a slice of a byte or char array, given by offset and length, toward EBCDIC or ASCII.
 */
package sibs.deswin.lib.util;

public interface IAsciiEbcdicConverter
{
    byte[] convertToEBC( byte[] buf, int ofs, int lgt );
    byte[] convertToASC( byte[] buf, int ofs, int lgt );
	char[] convertToEBC( char[] buf, int ofs, int lgt );
    char[] convertToASC( char[] buf, int ofs, int lgt );
}
