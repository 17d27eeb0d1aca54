/*
 * Checks the StrUtil text helpers: the command-line hex dump, numeric masks, hex packing and
 * amount formatting.
 */
package sibs.deswin.lib.strutil;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StrUtilTest {

	@Test
	public void mainPrintsTheHexBytes() {
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut( new PrintStream( bo ) );
		try {
			// Each dot-separated pair of hex digits is printed as one character.
			StrUtil.main( new String[] { "41.42.43" } );
		} finally {
			System.setOut( out );
		}
		assertEquals( "ABC", bo.toString().trim() );
	}

	@Test
	public void nformatFillsTheMaskFromTheRight() {
		// Digits fill 9 positions from the right and are left-padded with 0; a Z position blanks a
		// leading zero, and so does a separator among them, so 000123 gives four blanks then 123.
		assertEquals( "1-2", StrUtil.nformat( "12", "9-9" ) );
		assertEquals( "01-23", StrUtil.nformat( "123", "99-99" ) );
		assertEquals( "2008/08/28", StrUtil.nformat( "20080828", "9999/99/99" ) );
		assertEquals( "    123", StrUtil.nformat( "000123", "ZZZ,ZZ9" ) );
		assertEquals( "123,456", StrUtil.nformat( "123456", "ZZZ,ZZ9" ) );
		assertEquals( "   123.45", StrUtil.nformat( "0012345", "ZZZZZ9.99" ) );
	}

	@Test
	public void packUnpackAndAmounts() {
		// Two hex digits of either case pack into one char, and an odd count gets a trailing 0, so
		// abCDe unpacks as ABCDE0.
		assertEquals( "\u00ab\u00cd\u00e0", StrUtil.pack( "abCDe" ) );
		assertEquals( "ABCDE0", StrUtil.unPack( StrUtil.pack( "abCDe" ) ) );
		assertEquals( "01.AB", StrUtil.unPack( new byte[] { 1, (byte) 0xAB }, 0, 2 ) );
		assertEquals( "1250|1200|12,5", StrUtil.formatAmount( "12,5", "9782" ) + "|" + StrUtil.formatAmount( "12", "9782" )
			+ "|" + StrUtil.formatAmount( "12,5", "0620" ) );
	}
}
