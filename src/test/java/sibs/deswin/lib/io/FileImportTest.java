/*
 * Feeds small files of fixed-size records to a FileImport subclass that records each callback in a
 * buffer, then checks that sequence together with the missing-header and missing-trailer messages
 * found in the import log.
 */
package sibs.deswin.lib.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.dba.DbaConnect;
import sibs.deswin.lib.util.LogStream;

public class FileImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Trata header, detalhe 1 e trailer; o tipo 2 fica por tratar. Regista o que ve. */
	static class Import extends FileImport {
		StringBuffer sbf = new StringBuffer();

		protected void preProcessa( DbaConnect dbc ) { sbf.append( "pre;" ); }
		/**
		 * The expected strings show records as 2 after the two-detail file and 0 for the file
		 * without a header.
		 */
		protected void posProcessa( DbaConnect dbc ) { sbf.append( "pos:" + records + ";" ); }
		protected void handleException( Exception e ) { sbf.append( e.getMessage() + ";" ); }
		protected void hdt0( DbaConnect dbc, byte[] b ) { sbf.append( new String( b, 0, 10 ) + ";" ); }
		protected void hdt1( DbaConnect dbc, byte[] b ) { sbf.append( new String( b, 0, 10 ) + ";" ); }
		protected void hdt9( DbaConnect dbc, byte[] b ) { sbf.append( new String( b, 0, 10 ) + ":" + records + ";" ); }
	}

	/**
	 * Writes data to a new file, imports it with 10-byte records (each line is 10 characters plus
	 * CRLF), and adds flags for the header and trailer messages in the log.
	 */
	String run( String data ) throws Exception {
		File f = tmp.newFile();
		try ( FileWriter w = new FileWriter( f ) ) {
			w.write( data );
		}
		File logs = new File( tmp.getRoot(), "log" + f.getName() );
		Import fi = new Import();
		fi.setRecordSize( 10 );
		fi.setLog( new LogStream( logs, LogStream.FILE ) );
		// A null connection works because none of the overridden callbacks use dbc.
		fi.processa( null, f );
		// The log is closed first so its text is complete before it is read.
		fi.getLog().close();
		String log = new String( java.nio.file.Files.readAllBytes( logs.listFiles()[0].toPath() ) );
		return fi.sbf + ( log.contains( "Sem Registo Header" ) ? " semHeader" : "" )
			+ ( log.contains( "Sem Registo Trailler" ) ? " semTrailer" : "" );
	}

	@Test
	public void headerDetailsTrailer() throws Exception {
		// The X line goes to no callback and leaves no trace.
		assertEquals( "pre;0CAB201210;1CLIENTE01;1CLIENTE02;9000000002:2;pos:2;",
			run( "0CAB201210\r\n1CLIENTE01\r\n1CLIENTE02\r\nXIGNORADO0\r\n9000000002\r\n" ) );
	}

	@Test
	public void unknownRecordTypeAndMissingHeaderOrTrailer() throws Exception {
		// The unhandled type 2 reaches handleException with 'Registo desconhecido!' and processing
		// stops: no trailer entry and no pos entry follow.
		assertEquals( "pre;0CAB201210;Registo desconhecido!;",
			run( "0CAB201210\r\n2DESCONHEC\r\n9000000000\r\n" ) );
		assertEquals( "pre;1CLIENTE01;pos:0; semHeader semTrailer", run( "1CLIENTE01\r\n" ) );
	}
}
