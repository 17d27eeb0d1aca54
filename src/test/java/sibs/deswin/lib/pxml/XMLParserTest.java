/*
 * Tests XMLParser: main prints the parsed tree with attributes shown as child elements, and a
 * custom handler traces the callbacks on malformed input and when a callback throws EOF_PARSING.
 */
package sibs.deswin.lib.pxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

public class XMLParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainEchoesTheParsedTree() throws Exception {
		File f = tmp.newFile( "g.xml" );
		Files.write( f.toPath(), "<GRP><SRV port=\"17001\"><srvcls>CarrekerServer</srvcls></SRV></GRP>".getBytes() );
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut( new PrintStream( bo ) );
		try {
			XMLParser.main( new String[] { f.getPath() } );
		} finally {
			System.setOut( out );
		}
		// The port attribute is printed as a <port> child; CR is stripped so the check ignores
		// line-end style.
		assertEquals( "Start parsing !\n<GRP><SRV><port>17001</port>\n<srvcls>CarrekerServer</srvcls>\n</SRV>\n</GRP>\nEnd parsing !\n",
			bo.toString().replace( "\r", "" ) );
	}

	@Test
	public void malformedInputFailsAfterEndingTheHandlerAndEofStopsQuietly() throws Exception {
		final StringBuffer sbf = new StringBuffer();
		XMLParser p = new XMLParser();
		p.setHandler( new XMLHandler() {
			public void startTag( String name ) throws Exception {
				sbf.append( name );
				// Throwing EOF_PARSING from a callback stops parsing, so D is never reached.
				if ( "C".equals( name ) ) throw new Exception( XMLParser.EOF_PARSING );
			}
			public void start() {}
			public void valueTag( char[] ch, int ofs, int lgt ) {}
			public void endTag( String name ) {}
			// Rethrowing makes parse fail with the parser's exception.
			public void fatalError( Exception e ) throws Exception { sbf.append( "!" ); throw e; }
			public void end() { sbf.append( "." ); }
		} );
		try {
			// The mismatched </A> calls fatalError and then end, giving AB!. before the
			// SAXParseException escapes.
			p.parse( new StringReader( "<A><B>1</A>" ) );
			fail();
		} catch ( SAXParseException e ) {
			assertEquals( "AB!.", sbf.toString() );
		}
		sbf.setLength( 0 );
		p.parse( new StringReader( "<A><B>1</B><C/><D/></A>" ) );
		// No dot in the trace: end is not called when EOF_PARSING stops the parse, and no error is
		// raised.
		assertEquals( "ABC", sbf.toString() );
	}
}
