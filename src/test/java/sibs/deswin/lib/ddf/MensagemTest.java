/*
 * Checks the fixed-layout message classes: parsing a monitor list response with repeated session
 * occurrences, validation across occurrences, occurrence copies, packed, binary, numeric, date and
 * time fields with their display and SQL forms, and TLV fields that write and read variable
 * lengths. The pad and ses helpers build exact text buffers with the widths the layouts expect, so
 * expected strings come from the same pieces as the inputs. The tool mains run with System.out
 * captured.
 */
package sibs.deswin.lib.ddf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import sibs.deswin.lib.strutil.StrUtil;
import sibs.deswin.prt.mon.msg.MonResponseList;
import sibs.deswin.prt.mon.msg.MonSession;

public class MensagemTest {

	static String pad( String s, int n ) {
		// Left-aligns s in n characters with trailing spaces; a longer s is not cut.
		return String.format( "%-" + n + "s", s );
	}

	static String ses( String id, String typ ) {
		// One session occurrence: a 12-character id, a 20-character description, the 2-character
		// type, then fixed status groups; MONSES.toString must give back exactly this text.
		return pad( id, 12 ) + pad( "Sessao " + id, 20 ) + typ + pad( "101500", 12 ) + "01" + pad( "OPEN", 8 )
			+ "02" + pad( "TRAFFIC", 8 ) + "03" + pad( "CONNECTED", 12 ) + "050100";
	}

	/**
	 * The header up to and including the count 02 is 1+10+1+12+2 = 26 characters, the cut the
	 * empty-occurrence test uses, followed by two sessions.
	 */
	static final String LIST = "0" + pad( "LIST", 10 ) + "1" + pad( "101500", 12 ) + "02" + ses( "SES01", "01" ) + ses( "SES02", "02" );

	@Test
	public void monResponseListReadsBackItsSessions() throws Exception {
		MonResponseList rl = new MonResponseList();
		rl.setBuffer( LIST );
		// toString gives back the parsed text unchanged, so the layout widths match the helpers.
		assertEquals( LIST, rl.toString() );
		assertEquals( 2, rl.MONSES.getNumOcorrencias() );
		// Occurrence 1 is the second one, SES02; the MONSES fields read whichever occurrence is
		// selected.
		rl.MONSES.setOcorrencia( 1 );
		assertEquals( "SES02", rl.MONSES.SESIDT.toGui() );
		assertEquals( 2, rl.MONSES.SESTYP.getInt() );
		StringBuffer db = new StringBuffer();
		rl.MONSES.SESIDT.toDB( db );
		rl.SESOCR.toDB( db.append( ',' ) );
		// toDB writes an SQL literal: text quoted and padded to 12, the count as the plain digits
		// 02.
		assertEquals( "'SES02       ',02", db.toString() );
		String xml = XMLUtil.getXML( rl );
		assertTrue( xml, xml.contains( "<SESIDT>SES01</SESIDT>" ) && xml.contains( "<SESIDT>SES02</SESIDT>" ) );
	}

	@Test
	public void invalidFieldIsFoundInAnyOccurrence() throws Exception {
		MonResponseList rl = new MonResponseList();
		rl.setBuffer( LIST );
		assertTrue( rl.isValid() );
		rl.MONSES.setOcorrencia( 1 );
		// Writes raw bytes that make SESNLT invalid in occurrence 1 only, then selects 0 again.
		rl.MONSES.SESNLT.set( "x5".getBytes() );
		rl.MONSES.setOcorrencia( 0 );
		assertFalse( rl.isValid() );
		// isValid still finds the bad value, and getFirstInvalid returns the field object itself,
		// which is the same object for every occurrence.
		assertSame( rl.MONSES.SESNLT, rl.getFirstInvalid() );
	}

	@Test
	public void occurrenceTextIsThatOccurrence() throws Exception {
		MonResponseList rl = new MonResponseList();
		rl.setBuffer( LIST );
		rl.MONSES.setOcorrencia( 1 );
		// MONSES.toString is only the selected occurrence's text, not the whole list.
		assertEquals( ses( "SES02", "02" ), rl.MONSES.toString() );
		rl.MONSES.setOcorrencia( 0 );
		assertEquals( ses( "SES01", "01" ), rl.MONSES.toString() );
		assertEquals( "SES01", rl.MONSES.SESIDT.toGui() );
		// getLength is called between the two reads of SESIDT, which must still show occurrence 0
		// afterwards.
		assertEquals( LIST.length(), rl.getLength() );
		assertEquals( "SES01", rl.MONSES.SESIDT.toGui() );
	}

	@Test
	public void messageWithAnEmptyOccurrenceIsNotEmpty() throws Exception {
		MonResponseList rl = new MonResponseList();
		// Keeps the 26-character header, blanks the whole first occurrence and keeps SES02; the
		// blank occurrence is still not empty, and its id reads as ''.
		rl.setBuffer( LIST.substring( 0, 26 ) + pad( "", ses( "", "01" ).length() ) + ses( "SES02", "02" ) );
		rl.MONSES.setOcorrencia( 0 );
		assertFalse( rl.MONSES.isEmpty() );
		assertEquals( "", rl.MONSES.SESIDT.toGui() );
	}

	@Test
	public void occurrenceCopiesHoldOneOccurrence() throws Exception {
		MonResponseList rl = new MonResponseList();
		rl.setBuffer( LIST );
		// One Mensagem per occurrence; transfer copies cl[1] into a new MonSession whose buffer
		// setBuffer() allocated, giving SES02's text, while cl[0] still reads SES01.
		Mensagem[] cl = rl.MONSES.getClonedOcorrencias();
		MonSession one = new MonSession();
		one.setBuffer();
		one.transfer( cl[1] );
		assertEquals( ses( "SES02", "02" ), one.toString() );
		assertEquals( "SES01", ( (MonSession) cl[0] ).SESIDT.toGui() );
	}

	public static class Fields extends Mensagem {
		public DdFieldBase HEX = add( new DdFieldBase( DdFieldBase.BCD, 0, 6 ) );
		public DdFieldNumerico PAMT = add( new DdFieldNumerico( DdFieldBase.BCD, 0, 8, 2 ) );
		public DdFieldBase BIN = add( new DdFieldBase( DdFieldBase.BIN, 0, 2 ) );
		public DdFieldNumerico AMT = add( new DdFieldNumerico( 9, 2 ) );
		public DdFieldDate DAT = add( new DdFieldDate() );
		public DdFieldTime TIM = add( new DdFieldTime() );
		public DdFieldDateTime DTM = add( new DdFieldDateTime( 14 ) );
	}

	@Test
	public void fieldsStoreAndShowTheirFormats() throws Exception {
		Fields m = new Fields();
		m.setBuffer();
		m.HEX.set( "A1B2C3" );
		m.PAMT.set( "1234.5" );
		m.BIN.set( "1000" );
		// The comma is taken as the decimal separator: AMT stores 000001230 (9 digits, 2 implied
		// decimals) and shows '     12.30'.
		m.AMT.set( "12,3" );
		m.DAT.set( "2024-07-01" );
		m.TIM.set( "13:05:09" );
		m.DTM.set( "2024-07-01-13.05.09" );
		assertEquals( "A1.B2.C3.00.12.34.50.03.E8", StrUtil.unPack( m.getBuffer(), 0, 9 ) );
		assertEquals( "A1B2C3|  1234.50|1000|000001230|     12.30|2024/07/01",
			m.HEX + "|" + m.PAMT.toGui() + "|" + m.BIN.getInt() + "|" + m.AMT + "|" + m.AMT.toGui() + "|" + m.DAT.toGui( "9999/99/99" ) );
		StringBuffer db = new StringBuffer();
		m.BIN.toDB( db );
		m.AMT.toDB( db.append( ',' ) );
		m.DAT.toDB( db.append( ',' ) );
		m.TIM.toDB( db.append( ',' ) );
		m.DTM.toDB( db.append( ',' ) );
		// Binary comes out as 0x hex, the amount as 0000012.30, and date, time and timestamp
		// quoted, with dots in the time.
		assertEquals( "0x03E8,0000012.30,'2024-07-01','13.05.09','2024-07-01-13.05.09'", db.toString() );
	}

	@Test
	public void negativeAmountKeepsItsSign() throws Exception {
		Fields m = new Fields();
		m.setBuffer();
		// The sign survives set, toBigDecimal at scale 2 and getDouble.
		m.AMT.set( "-12.5" );
		assertEquals( new BigDecimal( "-12.50" ), m.AMT.toBigDecimal() );
		assertEquals( -12.5, m.AMT.getDouble(), 0 );
	}

	@Test
	public void packedDigitsAreValidAndOtherNibblesAreNot() throws Exception {
		Fields m = new Fields();
		m.setBuffer();
		m.PAMT.set( "9765" );
		assertTrue( m.isValid() );
		// A is not a decimal digit, so the byte 0xA0 at PAMT's offset makes the field invalid.
		m.getBuffer()[m.PAMT.getOffset()] = (byte) 0xA0;
		assertFalse( m.PAMT.isValid() );
		m.PAMT.set( "10.01" );
		// getUIValue drops leading zeros, and zero shows as the empty string.
		assertEquals( "10.01", m.PAMT.getUIValue() );
		m.PAMT.set( "0" );
		assertEquals( "", m.PAMT.getUIValue() );
	}

	@Test
	public void textFieldReadsPaddedNumbersAndFlags() throws Exception {
		// A 5-character text field over its own buffer; getLong reads '12' despite the padding.
		DdFieldBase f = new DdFieldBase( 5 );
		f.initField( new byte[5], 0 );
		f.set( "12" );
		assertEquals( 12, f.getLong() );
		for ( String v : new String[] { "S", "1", "", "0" } ) {
			f.set( v );
			// isChecked is true only for S and 1, and false for the empty string and 0.
			assertEquals( v, v.equals( "S" ) || v.equals( "1" ), f.isChecked() );
		}
	}

	public static class Tlv extends Mensagem {
		public DdFieldBase HDR = add( new DdFieldBase( 4 ) );
		/**
		 * T1 has a one-byte tag; T2's tag 9F02 takes two bytes and its length comes from the
		 * constructor, so tests can choose it.
		 */
		public DdFieldTLV T1 = add( new DdFieldTLV( 0x01, 5 ) );
		public DdFieldTLV T2;
		public Tlv( int lgt ) { T2 = add( new DdFieldTLV( 0x9F02, lgt ) ); }
	}

	public static class NumTlv extends Mensagem {
		public DdFieldNumericTLV N = add( new DdFieldNumericTLV( 0x03, 150 ) );
	}

	public static class MixTlv extends Mensagem {
		public DdFieldTLV NAME = add( new DdFieldTLV( 0x5F20, 6 ) );
		public DdFieldNumericTLV AMT = add( new DdFieldNumericTLV( 0x9F02, 6 ) );
	}

	@Test
	public void textAndNumericTlvFieldsReadBackTogether() throws Exception {
		MixTlv m = new MixTlv();
		m.setBuffer();
		m.AMT.set( "1234" );
		m.NAME.set( "JOAO" );
		MixTlv r = new MixTlv();
		// getNextTLVOffset marks the end of the written data, so the copy has no spare bytes for r
		// to parse.
		r.setBuffer( Arrays.copyOf( m.getBuffer(), m.getNextTLVOffset() ) );
		assertEquals( "JOAO", r.NAME.toGui() );
		assertEquals( 1234, r.AMT.getLong() );
	}

	@Test
	public void tlvOccurrencesKeepTheirLengths() throws Exception {
		// Two NAME occurrences of lengths 2 and 3, then two AMT occurrences of lengths 2 and 3,
		// each as tag, length byte and value; each occurrence keeps its own length.
		byte[] b = { 0x5F, 0x20, 2, 'A', 'B', 0x5F, 0x20, 3, 'C', 'D', 'E', (byte) 0x9F, 0x02, 2, '1', '2', (byte) 0x9F, 0x02, 3, '3', '4', '5' };
		MixTlv r = new MixTlv();
		r.setBuffer( b );
		assertEquals( b.length, r.getLength() );
		for ( int i = 0; i < 2; i++ ) {
			r.NAME.setOcorrencia( i );
			r.AMT.setOcorrencia( i );
			assertEquals( i == 0 ? "AB|12" : "CDE|345", r.NAME.toGui() + "|" + r.AMT.getLong() );
		}
	}

	@Test
	public void tlvFieldsReadBackWhatTheyWrite() throws Exception {
		// 300 is above what one byte can hold, so lengths of that size must be encoded and read
		// back too.
		for ( int lgt : new int[] { 20, 200, 300 } ) {
			Tlv m = new Tlv( lgt );
			m.setBuffer();
			m.HDR.set( "0100" );
			m.T1.set( "ABCDE" );
			m.T2.set( "XYZ" );
			byte[] b = Arrays.copyOf( m.getBuffer(), m.getNextTLVOffset() );
			assertEquals( b.length, m.getLength() );
			// r is built with length 1, yet T2 reports lgt, so its length comes from the buffer,
			// not from the constructor.
			Tlv r = new Tlv( 1 );
			r.setBuffer( b );
			assertEquals( "ABCDE", r.T1.toString() );
			assertEquals( lgt, r.T2.getLength() );
			assertEquals( "XYZ", r.T2.toGui() );
		}
		NumTlv n = new NumTlv();
		n.setBuffer();
		n.N.set( "42" );
		NumTlv r = new NumTlv();
		r.setBuffer( Arrays.copyOf( n.getBuffer(), n.getNextTLVOffset() ) );
		assertEquals( 42, r.N.getLong() );
	}

	@Test
	public void toolMainsPrintTheirSamples() {
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut( new PrintStream( bo ) );
		try {
			XMLUtil.main( new String[] { "sibs.deswin.prt.mon.msg.MonRequest" } );
			DynMessage.main( new String[0] );
		} finally {
			System.setOut( out );
		}
		String s = bo.toString();
		// The samples print fixed values, so exact text is asserted; the XML uses CRLF and a
		// four-space indent.
		assertTrue( s, s.contains( "<MonRequest>\r\n    <TRN>0000000000</TRN>" ) && s.contains( "<ILTNUM>0</ILTNUM>" ) );
		assertTrue( s, s.contains( "2008/08/28" ) && s.contains( "<HOJE>20080828</HOJE>\r\n    <AGORA>1941</AGORA>\r\n    <AQUIAGORA>20080828194110</AQUIAGORA>" ) );
	}
}
