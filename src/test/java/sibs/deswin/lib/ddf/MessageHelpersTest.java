/*
 * Covers the helpers around messages: XML output through XMLOutputStream and XMLUtil, HTML links,
 * forms and escaped hidden fields, DynMessage copies of static layouts, DataCollection iteration,
 * and DirMensagem lookup of a layout from a raw buffer. Most tests parse REQ into a MonRequest,
 * change a field and compare the rendered text.
 */
package sibs.deswin.lib.ddf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import sibs.deswin.lib.util.IntFinderAdapter;
import sibs.deswin.prt.mon.msg.MonRequest;
import sibs.deswin.prt.mon.msg.MonResponseList;
import sibs.deswin.prt.mon.msg.MonSession;

public class MessageHelpersTest {

	/**
	 * Fixed-width fields in the order of the XML tags TRN, GWN, GWP, SESIDT, SESDGN and ILTNUM.
	 */
	static final String REQ = "SESINFO   127.0.0.1           17001SES01       Sessao um           03";

	@Test
	public void xmlStreamNestsTagsAroundTheMessage() throws Exception {
		MonRequest rq = new MonRequest();
		rq.setBuffer( REQ );
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		XMLOutputStream xo = new XMLOutputStream( bo );
		// begin opens the root tag and end closes it; the expected text shows tag names in upper
		// case (resp becomes RESP).
		xo.begin( "resp" );
		xo.openTag( "lista" );
		xo.toXML( rq );
		xo.closeTag( "lista" );
		xo.end();
		// All whitespace is removed before comparing, which is why the description reads Sessaoum.
		String s = bo.toString().replaceAll( "\\s+", "" );
		assertTrue( s, s.endsWith( "?><RESP><LISTA><MonRequest><TRN>SESINFO</TRN><GWN>127.0.0.1</GWN><GWP>17001</GWP>"
			+ "<SESIDT>SES01</SESIDT><SESDGN>Sessaoum</SESDGN><ILTNUM>3</ILTNUM></MonRequest></LISTA></RESP>" ) );
	}

	@Test
	public void vldXmlOfQuotesAndAccentsParses() throws Exception {
		MonRequest rq = new MonRequest();
		rq.setBuffer( REQ );
		rq.SESDGN.set( "D'Ana ^~" );
		// The expected text shows VLD_MOD replacing the apostrophe, caret and tilde with U+2018,
		// U+02C6 and U+02DC, and the result must still parse as XML.
		String x = XMLUtil.toXML( rq, XMLUtil.VLD_MOD ).toString();
		assertEquals( "D\u2018Ana \u02c6\u02dc", DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse( new InputSource( new StringReader( x ) ) ).getElementsByTagName( "SESDGN" ).item( 0 ).getTextContent() );
	}

	@Test
	public void htmlLinkAndFormCarryEveryOccurrence() throws Exception {
		MonResponseList rl = new MonResponseList();
		rl.setBuffer( MensagemTest.LIST );
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter( sw );
		// Writes &name=value for every field of both occurrences, with numbers lacking leading
		// zeros (SYS=1, SESTYP=2).
		HtmlUtil.hRefMessage( pw, rl );
		pw.flush();
		assertTrue( sw.toString(), sw.toString().startsWith( "&MONRSP=0&MONTRN=LIST&SYS=1&MONTHD=101500&SESOCR=2&SESIDT=SES01&" ) );
		assertTrue( sw.toString(), sw.toString().contains( "&SESIDT=SES02&SESDGN=Sessao SES02&SESTYP=2&" ) );
		sw.getBuffer().setLength( 0 );
		HtmlUtil.begForm( pw, "f", "/prt/mon" );
		HtmlUtil.iTextNoTD( pw, rl.SESOCR );
		pw.flush();
		// size and maxlength come from the field length, 2 for SESOCR.
		assertEquals( "<form name='f' method='POST' action='/prt/mon'>\n<input name=\"SESOCR\" maxlength=\"2\" size=\"2\" value=\"2\">\n",
			sw.toString().replace( "\r", "" ) );
	}

	@Test
	public void htmlFieldValuesAreEscaped() throws Exception {
		MonRequest rq = new MonRequest();
		rq.setBuffer( REQ );
		rq.SESDGN.set( "a\"<b>&'c" );
		// Each of the five characters " < > & ' becomes an entity.
		assertEquals( "<input type='hidden' name=\"SESDGN\" value=\"a&quot;&lt;b&gt;&amp;&#39;c\">", HtmlUtil.getHiddenField( rq.SESDGN ) );
	}

	@Test
	public void dynMessageFieldsKeepTheirTypes() throws Exception {
		// The copy keeps each field's type: AMT keeps its 2 implied decimals (7.25 is stored as
		// 000000725), and DAT is stored without separators.
		DynMessage d = DynMessage.getDynMessageFactory( new MensagemTest.Fields() );
		d.setBuffer();
		d.getField( "AMT" ).set( "7.25" );
		d.getField( "DAT" ).set( "2024-07-01" );
		assertEquals( "000000725|20240701", d.getField( "AMT" ) + "|" + d.getField( "DAT" ) );
	}

	public static class Nested extends Mensagem {
		/**
		 * newMensagem makes SES repeat twice, ahead of END.
		 */
		public MonSession SES = (MonSession) newMensagem( add( new MonSession() ), 2 );
		public DdFieldBase END = add( new DdFieldBase( 2 ) );
	}

	@Test
	public void dynMessageTakesALeadingNestedMessage() throws Exception {
		Nested n = new Nested();
		n.setBuffer();
		DynMessage d = DynMessage.getDynMessageFactory( n );
		d.setBuffer();
		// The copy keeps the nested MonSession with its 2 occurrences and the same total length.
		assertEquals( 2, d.getMensagem( "MonSession" ).getNumOcorrencias() );
		assertEquals( n.getLength(), d.getLength() );
	}

	@Test
	public void dataCollectionRemovesTheElementJustReturned() throws Exception {
		DataCollection dc = new DataCollection();
		MonRequest rq = new MonRequest();
		rq.setBuffer();
		for ( String s : new String[] { "A", "B", "C" } ) {
			rq.TRN.set( s );
			// The same rq is added with a new TRN each time; reading C later shows that each
			// element kept its own value.
			dc.add( rq );
		}
		Iterator it = dc.iterator();
		it.next();
		it.next();
		// remove drops B, the element last returned by next, leaving a size of 2.
		it.remove();
		assertEquals( "C", ( (MonRequest) it.next() ).TRN.toGui() );
		assertEquals( "Type:[DCMonRequest] Size:[2]", dc.toString() );
	}

	@Test
	public void dirMensagemFindsTheClassByKeyVersionAndLength() {
		HashMap mp = new HashMap();
		DdDirMensagem a = new DdDirMensagem( MonRequest.class, "", 10, 20, 4, 1 );
		a.setName( "RQ01A" );
		DdDirMensagem b = new DdDirMensagem( MonSession.class, "", 10, 0, 4, 1 );
		b.setName( "RQ01B" );
		DirMensagem.add( mp, a );
		DirMensagem.add( mp, b );
		IntFinderAdapter fa = new IntFinderAdapter();
		// Expected: RQ01A at 10 characters finds a and RQ01B at 22 finds b, while RQ01C, RQ01A at
		// 8 or 22 characters and RQ02A find nothing.
		String[] bufs = { "RQ01A12345", "RQ01B12345678901234567", "RQ01C12345", "RQ01A123", "RQ01A12345678901234567", "RQ02A12345" };
		DdDirMensagem[] found = new DdDirMensagem[bufs.length];
		for ( int i = 0; i < bufs.length; i++ ) {
			found[i] = DirMensagem.discoverDdDirMsg( mp, fa, bufs[i].getBytes(), 0, bufs[i].length() );
		}
		assertSame( a, found[0] );
		assertSame( b, found[1] );
		for ( int i = 2; i < bufs.length; i++ ) assertNull( bufs[i], found[i] );
	}
}
