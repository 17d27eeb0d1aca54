/*
 * Checks the ASCII/EBCDIC tables: an in-place range conversion, a full 256-byte round trip for
 * each converter code, and a hex string round trip between PackUnpack and StrUtil.
 */
package sibs.deswin.lib.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import sibs.deswin.lib.strutil.StrUtil;

public class AsciiEbcdicConverterTest {

	@Test
	public void asciiToEbcdic037() {
		byte[] buf = "xA0 ".getBytes();
		// Only the 3 bytes from offset 1 change; the leading x is left as it was.
		AscEbc.toEbc( buf, 1, 3 );
		assertArrayEquals( new byte[] { 'x', (byte) 0xC1, (byte) 0xF0, 0x40 }, buf );
	}

	@Test
	public void everyByteRoundTripsInEachConverter() {
		for ( int code = 0; code < 3; code++ ) {
			IAsciiEbcdicConverter cvt = AsciiEbcdicConverterFactory.getInstance( code );
			byte[] all = new byte[256];
			for ( int i = 0; i < 256; i++ ) all[i] = (byte) i;
			byte[] buf = all.clone();
			cvt.convertToASC( cvt.convertToEBC( buf, 0, 256 ), 0, 256 );
			assertArrayEquals( "code " + code, all, buf );
		}
	}

	@Test
	public void sessionHeaderHexRoundTripsThroughStrUtilPack() {
		byte[] hdr = { 0x00, 0x01, (byte) 0xA5, (byte) 0xFF, 0x10, 0x7F, (byte) 0x80, 0x0D };
		String hex = PackUnpack.unPack( hdr, 0, hdr.length );
		// ISO-8859-1 maps chars 0–255 one to one onto bytes, so the comparison is exact even for
		// 0x80 and 0xFF.
		assertArrayEquals( hdr, StrUtil.pack( hex ).getBytes( java.nio.charset.StandardCharsets.ISO_8859_1 ) );
	}
}
