package sibs.deswin.lib.util;

import java.nio.charset.StandardCharsets;

import sibs.deswin.lib.strutil.StrUtil;

/**
 * Bytes <-> texto hexadecimal continuo (o inverso de StrUtil.pack).
 */
public class PackUnpack {

	public static String unPack( byte[] buf, int ofs, int lgt ) {
		return StrUtil.unPack( new String( buf, ofs, lgt, StandardCharsets.ISO_8859_1 ) );
	}
}
