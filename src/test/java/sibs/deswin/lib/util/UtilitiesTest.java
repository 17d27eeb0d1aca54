/*
 * Checks small utility classes: euro conversion rounding, date arithmetic and time zones, date
 * calls from two threads, the PAN check digit, file search filters, sorted zip entry processing,
 * zlib round trips and a text property file.
 */
package sibs.deswin.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final long SUMMER = 1719835200000L; // 2024-07-01 12:00:00 UTC
	static final long WINTER = 1704110400000L; // 2024-01-01 12:00:00 UTC

	@Test
	public void euroConversionsRound() {
		// Results round to the nearest unit: 150 gives 301 and 1 gives 2, and converting 301 back
		// gives the starting 150.
		assertEquals( 301, EuroConv.toEscudos( 150 ) );
		assertEquals( 2, EuroConv.toEscudos( 1 ) );
		assertEquals( 150, EuroConv.toEuros( 301 ) );
		assertEquals( 200, EuroConv.toPte( 100 ) );
		assertEquals( 10000, EuroConv.toEur( 20048 ) );
	}

	@Test
	public void datesFollowPortugueseAndCountryTime() {
		// The constants are noon UTC, so DateUtils reads one hour more than UTC in summer and
		// equals UTC in winter.
		assertEquals( 20240701130000L, DateUtils.getDateTime( SUMMER ) );
		assertEquals( 20240101120000L, DateUtils.getDateTime( WINTER ) );
		assertEquals( "2024-07-01 13:00:00", DateUtils.getDateTime( SUMMER, "9999-99-99 99:99:99" ) );
		// Two days after the 28th of a leap-year February is the 1st of March, and January's 31
		// days plus February's 29 give 60.
		assertEquals( 20240301, DateUtils.addDays( 20240228, 2 ) );
		// A day added to the last second of a year rolls over into the next year and keeps the
		// time.
		assertEquals( 20250101235959L, DateUtils.addDays( "20241231235959", 1 ) );
		assertEquals( 60, DateUtils.diffInDays( 20240101, 20240301 ) );
		assertEquals( "Segunda-feira|Domingo", DateUtils.getDayOfWeek( "20240701" ) + "|" + DateUtils.getDayOfWeek( "20240707" ) );
		long[] got = new long[8];
		// Only the time is compared, since mod 1000000 keeps hhmmss; each pair is one system's
		// summer and winter hour, and the last system shows no seasonal change.
		int[] sys = { SimpleDateUtils.SYS_PT, SimpleDateUtils.SYS_RO, SimpleDateUtils.SYS_PL, SimpleDateUtils.SYS_AO };
		for ( int i = 0; i < 4; i++ ) {
			got[2 * i] = SimpleDateUtils.getInstance( sys[i] ).getDateTime( SUMMER ) % 1000000;
			got[2 * i + 1] = SimpleDateUtils.getInstance( sys[i] ).getDateTime( WINTER ) % 1000000;
		}
		assertArrayEquals( new long[] { 130000, 120000, 150000, 140000, 140000, 130000, 130000, 130000 }, got );
	}

	@Test
	public void datesFromTwoThreadsAndAKeptCalendar() throws Exception {
		// The calendar obtained here must keep its summer hour after a later call with another
		// instant.
		java.util.Calendar c = DateUtils.getCalendar( SUMMER );
		DateUtils.getDateTime( WINTER );
		assertEquals( 13, c.get( java.util.Calendar.HOUR_OF_DAY ) );
		final int[] bad = new int[2];
		Thread t = new Thread() {
			public void run() {
				for ( int i = 0; i < 100000; i++ )
					if ( DateUtils.getDate( new java.util.Date( WINTER ) ) != 20240101 ) bad[1]++;
			}
		};
		t.start();
		// Both threads call DateUtils at the same time with different instants and count every
		// mismatch; join makes the other thread's counter visible here.
		for ( int i = 0; i < 100000; i++ )
			if ( DateUtils.getDateTime( SUMMER ) != 20240701130000L ) bad[0]++;
		t.join();
		assertEquals( "[0, 0]", Arrays.toString( bad ) );
	}

	@Test
	public void luhnCheckDigit() {
		// Doubling every second digit from the right of 7992739871 and summing the digits gives
		// 67, so 3 brings the total to a multiple of ten; the second call skips the leading x by
		// starting at offset 1.
		assertEquals( '3', CheckDigit.genCheckDigitPAN( "7992739871".getBytes(), 0, 10 ) );
		assertEquals( '6', CheckDigit.genCheckDigitPAN( "x453201511283036".getBytes(), 1, 15 ) );
	}

	@Test
	public void fileSearchFilters() throws Exception {
		File root = tmp.getRoot();
		new File( root, "SUB" ).mkdir();
		for ( String n : new String[] { "log_b.txt", "LOG_a.TXT", "cfg.prp" } ) new File( root, n ).createNewFile();
		FileSearch fs = new FileSearch();
		fs.setRoot( root );
		// The name filter matches both case variants and leaves out cfg.prp and the SUB folder.
		fs.setFname( "log" );
		fs.listFiles();
		assertEquals( "[LOG_a.TXT, log_b.txt]", Arrays.toString( fs.getListAscending() ) );
		fs = new FileSearch();
		// Inverting the .prp filter and excluding folders leaves just the two log files, here in
		// descending order.
		fs.setExtOnly( ".prp" );
		fs.setNotCondition( true );
		fs.setDirNone( true );
		fs.listFiles( root );
		assertEquals( "[log_b.txt, LOG_a.TXT]", Arrays.toString( fs.getListDescending() ) );
		fs = new FileSearch();
		fs.setDirOnly( true );
		assertEquals( "[SUB]", Arrays.toString( fs.listFiles( root ) ) );
	}

	@Test
	public void zipEntriesAreProcessedOnceInNameOrder() throws Exception {
		File zf = tmp.newFile( "t.zip" );
		ZipOutputStream zo = new ZipOutputStream( new FileOutputStream( zf ) );
		for ( String n : new String[] { "c.txt", "a.txt", "b.txt" } ) {
			zo.putNextEntry( new ZipEntry( n ) );
			zo.write( ( n.charAt( 0 ) + "1\n" + n.charAt( 0 ) + "2\n" ).getBytes() );
		}
		zo.close();
		final StringBuffer sbf = new StringBuffer();
		ProcZipFileAsText p = new ProcZipFileAsText( zf, new IzipFileEntry() {
			// Returning false for b skips both its lines and its end call, so b has no closing >.
			public boolean iniProcesso( String f ) { sbf.append( "<" + f ); return !f.startsWith( "b" ); }
			public void dtlProcesso( String d ) { sbf.append( " " + d ); }
			public void fimProcesso() { sbf.append( ">" ); }
		} );
		p.processaSortedEntries();
		p.close();
		assertEquals( "<a.txt a1 a2><b.txt<c.txt c1 c2>", sbf.toString() );
	}

	@Test
	public void zlibInflatesWhatItDeflates() throws Exception {
		byte[] src = new byte[5000];
		for ( int i = 0; i < src.length; i++ ) src[i] = (byte) ( 'A' + i % 7 );
		byte[] z = ZLIB.deflate( src );
		// 5000 bytes of a 7-byte repeating pattern must deflate to under 100 bytes.
		assertEquals( true, z.length < 100 );
		assertArrayEquals( src, ZLIB.inflate( z ) );
	}

	@Test
	public void zlibKeepsDataPast8192Bytes() throws Exception {
		byte[] src = new byte[20000];
		for ( int i = 0; i < src.length; i++ ) src[i] = (byte) ( 'A' + i % 7 );
		assertArrayEquals( src, ZLIB.inflate( ZLIB.deflate( src ) ) );
		// The fixed seed gives the same random bytes on every run.
		new java.util.Random( 1 ).nextBytes( src ); // comprimido passa dos 8192
		assertArrayEquals( src, ZLIB.inflate( ZLIB.deflate( src ) ) );
	}

	@Test
	public void textPropertyFileReadsBack() throws Exception {
		// The cfg subfolder does not exist before writeTo, and the new PropertyFile still finds
		// the section, so writing creates it.
		File f = new File( tmp.getRoot(), "cfg/group.prp" );
		PropertyFile ppf = new PropertyFile( f );
		Property p = new Property( "P" );
		p.parseParams( "srvcls=PooledComServer;rsccfg=pool.prp;conn=4;" );
		ppf.add( p );
		ppf.writeTo();
		PropertyFile rd = new PropertyFile( f );
		assertEquals( 1, rd.size() );
		assertEquals( p.toString(), rd.getProperty( "P" ).toString() );
		assertEquals( "4", ( (Property) rd.getProperty( "P" ) ).getItem( "conn" ) );
	}
}
