/*
 * Checks LogStream writing and record-count rotation into a directory, and its debug bit mask.
 */
package sibs.deswin.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogStreamTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesToItsDirectoryAndRotatesByRecords() throws Exception {
		// The nested folder does not exist yet; the asserts below find files in it, so the stream
		// creates it.
		File dir = new File( tmp.getRoot(), "logs/SRV" );
		LogStream log = new LogStream( dir, ILogStream.FILE );
		// With 2 records per file, three records before close and one after it fill two files.
		log.setMaxRecords( 2 );
		log.info( "um" );
		log.infoHexa( "dois", new byte[] { 0x01, (byte) 0xAB }, 0, 2 );
		log.info( "tres" );
		// Closing twice and logging after close must not throw, and the later warn still reaches a
		// file.
		log.close();
		log.close();
		log.warn( "depois do close" );
		log.close();

		File[] files = dir.listFiles();
		assertEquals( 2, files.length );
		String all = "";
		for ( File f : files ) all += new String( Files.readAllBytes( f.toPath() ) );
		assertTrue( all, all.contains( "um" ) && all.contains( "01.AB" ) && all.contains( "depois do close" ) );
	}

	@Test
	public void debugMaskSelectsFlags() {
		LogStream log = new LogStream();
		log.setDebug( ILogStream.MSK_CONNDISC | 0x200 );
		assertTrue( log.isFlagActive( ILogStream.MSK_CONNDISC ) );
		assertTrue( log.isFlagActive( 0x200 ) );
		assertFalse( log.isFlagActive( ILogStream.MSK_TRACEHEXA ) );
	}
}
