package sibs.deswin.lib.util;

/**
 * Conversao Latin-2 (Windows 1250) <-> EBCDIC (CP870), no proprio buffer, byte a byte (ver AscEbc).
 */
public class EbcAscLatin2 extends AscEbc {

	private static final EbcAscLatin2 cvt = new EbcAscLatin2();

	public EbcAscLatin2() {
		super( "windows-1250", "IBM870" );
	}

	public static byte[] toEbc( byte[] buf, int ofs, int lgt ) {
		return cvt.convertToEBC( buf, ofs, lgt );
	}

	public static byte[] toAsc( byte[] buf, int ofs, int lgt ) {
		return cvt.convertToASC( buf, ofs, lgt );
	}
}
