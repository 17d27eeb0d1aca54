/*
 * Writes sections through PropertyFile and reads them back with a new instance, comparing sections
 * and items for XML and text files and after the file changes on disk.
 */
package sibs.deswin.lib.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xmlFileReadsBackWithSameSectionsAndItems() throws Exception {
		File f = new File( tmp.getRoot(), "group.xml" );
		PropertyFile ppf = new PropertyFile( f );
		Property p = new Property( "SRV1" );
		p.setItem( "srvcls", "CarrekerServer" );
		p.setItem( "port", "17001" );
		ppf.add( p );
		p = new Property( "SRV2" );
		p.setItem( "rsccfg", "pool.prp" );
		// The URL and the condition carry &, ? and <, which an XML file has to escape and unescape
		// for the values to come back unchanged.
		p.setItem( "url", "http://h/x?a=1&b=2" );
		p.setItem( "cond", "x<y" );
		ppf.add( p );
		ppf.writeTo();

		PropertyFile rd = new PropertyFile( f );
		assertEquals( 2, rd.size() );
		assertEquals( ppf.getProperty( "SRV1" ).toString(), rd.getProperty( "SRV1" ).toString() );
		Property rd2 = (Property) rd.getProperty( "SRV2" );
		assertEquals( "pool.prp", rd2.getItem( "rsccfg" ) );
		assertEquals( "http://h/x?a=1&b=2", rd2.getItem( "url" ) );
		assertEquals( "x<y", rd2.getItem( "cond" ) );
	}

	@Test
	public void nonAsciiValuesReadBackFromXmlAndText() throws Exception {
		// The same accented value goes through both an .xml and a .prp file, so both paths must
		// keep non-ASCII characters.
		for ( String n : new String[] { "cfg.xml", "cfg.prp" } ) {
			File f = new File( tmp.getRoot(), n );
			PropertyFile ppf = new PropertyFile( f );
			Property p = new Property( "S" );
			p.setItem( "nome", "Concei\u00e7\u00e3o" );
			ppf.add( p );
			ppf.writeTo();
			assertEquals( "Concei\u00e7\u00e3o", ( (Property) new PropertyFile( f ).getProperty( "S" ) ).getItem( "nome" ) );
		}
	}

	@Test
	public void readAgainDropsARemovedSection() throws Exception {
		File f = new File( tmp.getRoot(), "group.prp" );
		Files.write( f.toPath(), "A=x=1;\nB=y=2;\n".getBytes() );
		PropertyFile ppf = new PropertyFile( f );
		Files.write( f.toPath(), "A=x=3;\n".getBytes() );
		// Moves the modification time 2 s past the rewrite so it cannot match the one seen when
		// the file was first read.
		f.setLastModified( f.lastModified() + 2000 );
		ppf.readFrom();
		// A now has x=3 and B is gone, so the reread replaces the sections rather than merging
		// them.
		assertEquals( "1 3", ppf.size() + " " + ( (Property) ppf.getProperty( "A" ) ).getItem( "x" ) );
	}
}
