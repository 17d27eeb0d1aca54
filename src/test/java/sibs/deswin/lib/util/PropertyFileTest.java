package sibs.deswin.lib.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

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
		ppf.add( p );
		ppf.writeTo();

		PropertyFile rd = new PropertyFile( f );
		assertEquals( 2, rd.size() );
		assertEquals( ppf.getProperty( "SRV1" ).toString(), rd.getProperty( "SRV1" ).toString() );
		assertEquals( "pool.prp", ( (Property) rd.getProperty( "SRV2" ) ).getItem( "rsccfg" ) );
	}

	@Test
	public void xmlValuesWithAmpersandAndLessThanReadBack() throws Exception {
		File f = new File( tmp.getRoot(), "esc.xml" );
		PropertyFile ppf = new PropertyFile( f );
		Property p = new Property( "SRV1" );
		p.setItem( "url", "http://h/x?a=1&b=2" );
		p.setItem( "cond", "x<y" );
		ppf.add( p );
		ppf.writeTo();

		Property rd = (Property) new PropertyFile( f ).getProperty( "SRV1" );
		assertEquals( "http://h/x?a=1&b=2", rd.getItem( "url" ) );
		assertEquals( "x<y", rd.getItem( "cond" ) );
	}
}
