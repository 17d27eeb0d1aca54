/*
 * Converts bytes between a single-byte ASCII-side charset and an EBCDIC charset, in place, through
 * two 256-entry tables that the constructor builds once per instance. The tables are mutual
 * inverses, so converting to EBCDIC and back returns the original bytes. The static methods use
 * one shared default instance; subclasses pass other charset names.
 */
package sibs.deswin.lib.util;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Conversao ASCII (PC CP850) <-> EBCDIC (CP037), no proprio buffer, byte a byte.
 * As tabelas sao construidas a partir dos charsets do JDK; os caracteres de um lado
 * sem correspondencia no outro ocupam, por ordem, as posicoes que ficam livres,
 * de modo que toAsc desfaz sempre toEbc.
 */
public class AscEbc implements IAsciiEbcdicConverter {

	private static final AscEbc cvt = new AscEbc();

	private final byte[] _toEbc = new byte[256];
	private final byte[] _toAsc = new byte[256];

	public AscEbc() {
		this( "IBM850", "IBM037" );
	}

	protected AscEbc( String asc, String ebc ) {
		byte[] b = new byte[256];
		for ( int i = 0; i < 256; i++ ) {
			b[i] = (byte) i;
		}
		String ascChr = new String( b, Charset.forName( asc ) );
		String ebcChr = new String( b, Charset.forName( ebc ) );
		HashMap<Character,Integer> ebcPos = new HashMap<Character,Integer>();
		// Walking down from 255 leaves each character mapped to its lowest EBCDIC position when it
		// appears more than once.
		for ( int i = 255; i >= 0; i-- ) {
			ebcPos.put( ebcChr.charAt( i ), i );
		}

		boolean[] asg = new boolean[256];
		boolean[] used = new boolean[256];
		for ( int i = 0; i < 256; i++ ) {
			Integer e = ebcPos.get( ascChr.charAt( i ) );
			if ( null != e && ! used[e] ) {
				map( i, e, asg, used );
			}
		}
		// Unmatched ASCII bytes take the free EBCDIC positions in ascending order. For example, if
		// bytes 3 and 7 are left and positions 5 and 9 are free, 3 maps to 5 and 7 maps to 9. Both
		// sides have equal leftovers, so e never passes 255.
		for ( int i = 0, e = 0; i < 256; i++ ) {
			if ( ! asg[i] ) {
				while ( used[e] ) e++;
				map( i, e, asg, used );
			}
		}
	}

	private void map( int a, int e, boolean[] asg, boolean[] used ) {
		_toEbc[a] = (byte) e;
		_toAsc[e] = (byte) a;
		asg[a] = used[e] = true;
	}

	public static byte[] toEbc( byte[] buf, int ofs, int lgt ) {
		return cvt.convertToEBC( buf, ofs, lgt );
	}

	public static byte[] toAsc( byte[] buf, int ofs, int lgt ) {
		return cvt.convertToASC( buf, ofs, lgt );
	}

	public byte[] convertToEBC( byte[] buf, int ofs, int lgt ) {
		return translate( _toEbc, buf, ofs, lgt );
	}

	public byte[] convertToASC( byte[] buf, int ofs, int lgt ) {
		return translate( _toAsc, buf, ofs, lgt );
	}

	public char[] convertToEBC( char[] buf, int ofs, int lgt ) {
		return translate( _toEbc, buf, ofs, lgt );
	}

	public char[] convertToASC( char[] buf, int ofs, int lgt ) {
		return translate( _toAsc, buf, ofs, lgt );
	}

	private static byte[] translate( byte[] tbl, byte[] buf, int ofs, int lgt ) {
		for ( int i = ofs; i < ofs + lgt; i++ ) {
			// The & 0xFF turns the signed byte into an index from 0 to 255. Only buf[ofs..ofs+lgt)
			// changes, and the same array is returned.
			buf[i] = tbl[buf[i] & 0xFF];
		}
		return buf;
	}

	private static char[] translate( byte[] tbl, char[] buf, int ofs, int lgt ) {
		for ( int i = ofs; i < ofs + lgt; i++ ) {
			buf[i] = (char) ( tbl[buf[i] & 0xFF] & 0xFF );
		}
		return buf;
	}
}
