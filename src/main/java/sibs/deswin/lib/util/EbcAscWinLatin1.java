package sibs.deswin.lib.util;

/**
 * Conversao Windows Latin-1 (1252) <-> EBCDIC (CP037), no proprio buffer, byte a byte (ver AscEbc).
 */
public class EbcAscWinLatin1 extends AscEbc {

	private static final EbcAscWinLatin1 cvt = new EbcAscWinLatin1();

	public EbcAscWinLatin1() {
		super( "windows-1252", "IBM037" );
	}

	public static byte[] toEbc( byte[] buf, int ofs, int lgt ) {
		return cvt.convertToEBC( buf, ofs, lgt );
	}

	public static byte[] toAsc( byte[] buf, int ofs, int lgt ) {
		return cvt.convertToASC( buf, ofs, lgt );
	}
}
