/*
 * Runs the dba layer against a new in-memory HSQLDB database for each test. Setup writes a
 * connection properties file and a table list into a temporary folder, runs SqlForeignConstraints
 * to create the listed tables, then opens the DbaConnect that every test shares and teardown
 * closes. Helpers fill the shared SES01 record through its data view and flatten raw queries or
 * fetches into semicolon-separated strings, so each check compares one string. The tests cover row
 * commands, where operators, SET forms, timestamp checks, a pooled adapter, atomic commands and
 * the command-line tools, whose console output is captured.
 */
package sibs.deswin.lib.dba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.DdFieldNumerico;
import sibs.deswin.lib.ddf.DynMessage;
import sibs.deswin.lib.ddf.Mensagem;
import sibs.deswin.lib.resource.ResourceContainer;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;
import sibs.deswin.prt.sql.SES00;
import sibs.deswin.prt.sql.SES01;

public class SqlTableTest {

	/**
	 * JUnit recreates this folder for each test and deletes it afterwards; the properties, table
	 * list and query files all live here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static so the counter survives across test instances; each setup increments it, so the URLs
	 * become sqltable1, sqltable2 and so on, and rows from one test cannot appear in another.
	 */
	private static int dbn = 0;

	private File props;
	private File tables;
	private DbaConnect dbc;
	/**
	 * ses and its data view d share field state: values set on d drive the commands on ses, and
	 * selectPKey or fetch results are read back through d.
	 */
	private SES01 ses = new SES01();
	private SES00 d = ses.getData();

	/**
	 * try-with-resources closes the writer, so the text is on disk before a tool reads the file.
	 */
	static void write( File f, String s ) throws Exception {
		try ( FileWriter w = new FileWriter( f ) ) {
			w.write( s );
		}
	}

	/** cada teste numa base HSQLDB em memoria nova, com as tabelas criadas por SqlForeignConstraints */
	@Before
	public void createTables() throws Exception {
		props = tmp.newFile( "db.properties" );
		// The same file is later passed both to SqlForeignConstraints and to
		// DbaConnectParms.getParams, so both read these driver, URL, user and password keys.
		write( props, "DBDRV=org.hsqldb.jdbc.JDBCDriver\nDBPRM=jdbc:hsqldb:mem:sqltable" + ( ++dbn ) + "\nDBUSR=SA\nDBPSW=\n" );
		tables = tmp.newFile( "tables.txt" );
		write( tables, "sibs.deswin.prt.sql.SES01\nsibs.deswin.prt.sql.ILT01\n" );
		// The table list is passed as a file with an @ prefix; APRTSES and APRTILT must exist
		// before the connection below opens.
		SqlForeignConstraints.main( new String[] { props.getPath(), "@" + tables.getPath() } );
		// Opened with true; atomicCommandsAndCommitReportAFailure instead opens its own connection
		// with false and calls commit itself.
		dbc = new DbaConnect( DbaConnectParms.getParams( props.getPath() ), true );
	}

	@After
	public void close() {
		// Each test opens a connection to a different mem database, so each must be closed here.
		dbc.close();
	}

	/**
	 * Returns the row count; the session test expects 0, not an exception, when the key already
	 * exists.
	 */
	private int insert( String name, String apl, int jan, int port ) {
		fill( name, apl, jan, port );
		return ses.insert( dbc );
	}

	private void fill( String name, String apl, int jan, int port ) {
		// Resets every field first, so values left by an earlier fill or fetch don't carry over;
		// the description is built from the name, e.g. SESB gives 'Sessao SESB', which the
		// updateInsert check relies on.
		ses.initDSFields();
		d.PRT_SESA01.set( name );
		d.PRT_DSGSES.set( "Sessao " + name );
		d.PRT_APLSES.set( apl );
		d.PRT_JANQNT.set( jan );
		d.PRT_PORSES.set( port );
	}

	/**
	 * Formats each row as 'a;' or 'a:b;' from the first two columns only; values are trimmed
	 * because character columns come back padded to their width, e.g. 'SESA        '.
	 */
	private String query( String sql ) throws Exception {
		StringBuffer sbf = new StringBuffer();
		ResultSet rs = dbc.execQuery( sql );
		while ( rs.next() )
			sbf.append( rs.getString( 1 ).trim() ).append( rs.getMetaData().getColumnCount() > 1 ? ":" + rs.getString( 2 ).trim() : "" ).append( ";" );
		rs.close();
		return sbf.toString();
	}

	/**
	 * Reads each fetched row through d.PRT_SESA01, so it works for any select on ses and returns
	 * an empty string when nothing matches.
	 */
	private String names( SqlSelect sel ) throws Exception {
		StringBuffer sbf = new StringBuffer();
		while ( sel.fetch() )
			sbf.append( d.PRT_SESA01.toGui() ).append( ";" );
		return sbf.toString();
	}

	@Test
	public void sqlForeignConstraintsCreatesTablesWithKeysAndIndex() throws Exception {
		DatabaseMetaData md = dbc.getDbcConnection().getMetaData();
		// Column 4 of getPrimaryKeys is COLUMN_NAME; APRTILT has a two-column key, listed in the
		// order the driver returns it.
		assertEquals( "PRT_SESA01;", columns( md.getPrimaryKeys( null, null, "APRTSES" ), 4 ) );
		assertEquals( "PRT_JANIDE;PRT_SESA01;", columns( md.getPrimaryKeys( null, null, "APRTILT" ), 4 ) );
		// Column 6 of getIndexInfo is INDEX_NAME; the index is named after the table plus the
		// suffix IDX1.
		String idx = columns( md.getIndexInfo( null, null, "APRTSES", false, false ), 6 );
		assertTrue( idx, idx.contains( "APRTSES_IDX1" ) );
		// de novo: apaga e cria a tabela
		assertEquals( 1, insert( "SESA", "AP1", 1, 1 ) );
		// This reruns the tool on the same database; the empty query afterwards shows that the
		// SESA row just inserted is gone.
		SqlForeignConstraints.main( new String[] { props.getPath(), "@" + tables.getPath() } );
		assertEquals( "", query( "SELECT PRT_SESA01 FROM APRTSES" ) );
	}

	/**
	 * col is the 1-based JDBC column index; one value is written per row.
	 */
	private static String columns( ResultSet rs, int col ) throws Exception {
		StringBuffer sbf = new StringBuffer();
		while ( rs.next() )
			sbf.append( rs.getString( col ) ).append( ";" );
		return sbf.toString();
	}

	@Test
	public void sqlTableCommandsOnSessionTable() throws Exception {
		assertEquals( 1, insert( "SESA", "AP1", 1, 17001 ) );
		assertEquals( 1, insert( "SESB", "AP1", 2, 17002 ) );
		assertEquals( 1, insert( "SESC", "AP2", 3, 17003 ) );
		// The repeated SESC key returns 0, so a duplicate is reported as a count rather than
		// thrown.
		assertEquals( 0, insert( "SESC", "AP2", 3, 17003 ) );
		// d still holds SESC from the rejected insert; with only the description changed,
		// insertUpdate rewrites the existing row, and the apostrophe must come back intact from
		// selectPKey.
		d.PRT_DSGSES.set( "O'Brien" );
		assertEquals( 1, ses.insertUpdate( dbc ) );

		ses.initDSFields();
		d.PRT_SESA01.set( "SESC" );
		// selectPKey searches on the key field alone and loads the other columns into d; for the
		// unknown SESX it returns false.
		assertTrue( ses.selectPKey( dbc ) );
		assertEquals( "O'Brien", d.PRT_DSGSES.toGui() );
		assertEquals( "AP2", d.PRT_APLSES.toGui() );
		assertEquals( 17003, d.PRT_PORSES.getInt() );
		d.PRT_SESA01.set( "SESX" );
		assertFalse( ses.selectPKey( dbc ) );

		SqlFieldCollection whr = new SqlFieldCollection();
		d.PRT_APLSES.set( "AP1" );
		// whr is reused by the update further down, which is why PRT_APLSES is set back to AP1
		// before that update.
		whr.add( d.PRT_APLSES );
		assertEquals( "SESA;SESB;", names( ses.select( dbc, whr ) ) );

		SqlFieldCollection cols = new SqlFieldCollection();
		cols.add( d.PRT_APLSES );
		// Counts PRT_JANQNT per application, and the count is read back through PRT_JANQNT itself:
		// AP1 gives 2 (SESA, SESB) and AP2 gives 1 (SESC).
		cols.add( d.PRT_JANQNT, SqlSelect.COUNT );
		SqlFieldCollection gby = new SqlFieldCollection();
		gby.add( d.PRT_APLSES );
		SqlSelect sel = new SqlSelect( ses );
		sel.setFields( cols );
		sel.setGroupByFields( gby );
		sel.setOrderByFields( gby );
		sel.exec( dbc );
		StringBuffer cnt = new StringBuffer();
		while ( sel.fetch() )
			cnt.append( d.PRT_APLSES.toGui() ).append( "=" ).append( d.PRT_JANQNT.getInt() ).append( ";" );
		assertEquals( "AP1=2;AP2=1;", cnt.toString() );

		SqlFieldCollection upd = new SqlFieldCollection();
		d.PRT_DSGSES.set( "AP1 upd" );
		d.PRT_APLSES.set( "AP1" );
		// Only the description goes into the SET list; the where is whr (AP1), so both SESA and
		// SESB change and the count is 2.
		upd.add( d.PRT_DSGSES );
		assertEquals( 2, ses.update( dbc, upd, whr ) );

		fill( "SESB", "AP3", 9, 17999 );
		// updateInsert updates SESB because the key exists and inserts SESD because it doesn't,
		// each returning 1; the query shows SESB's description reset by fill while SESA keeps 'AP1
		// upd'.
		assertEquals( 1, ses.updateInsert( dbc ) );
		fill( "SESD", "AP3", 4, 17004 );
		assertEquals( 1, ses.updateInsert( dbc ) );
		assertEquals( "SESA:AP1 upd;SESB:Sessao SESB;SESC:O'Brien;SESD:Sessao SESD;",
				query( "SELECT PRT_SESA01,PRT_DSGSES FROM APRTSES ORDER BY 1" ) );

		d.PRT_SESA01.set( "SESA" );
		// deletePKey deletes by key alone; SESA is set while the other fields still hold SESD's
		// values.
		assertEquals( 1, ses.deletePKey( dbc ) );
		d.PRT_APLSES.set( "AP3" );
		// Deletes by the listed fields' current values: AP3 matches SESB and SESD, leaving only
		// SESC.
		assertEquals( 2, ses.delete( dbc, new Object[] { d.PRT_APLSES } ) );
		assertEquals( "SESC:AP2;", query( "SELECT PRT_SESA01,PRT_APLSES FROM APRTSES" ) );
	}

	@Test
	public void programsListQueryAndDescribeTheDatabase() throws Exception {
		// Inserted out of key order, so the ORDER BY in the query file is what puts SESA first in
		// the result file.
		insert( "SESB", "AP1", 2, 1 );
		insert( "SESA", "AP1", 1, 1 );
		PrintStream out = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		File q = tmp.newFile( "msqltest.sql" );
		write( q, "SELECT PRT_SESA01, PRT_JANQNT FROM APRTSES\nORDER BY PRT_SESA01\n" );
		// Remembers whether Log already existed, so the cleanup removes Log and Log/controlMSQL
		// only when this test created them.
		boolean logDir = new File( "Log" ).exists();
		try {
			// The tools print to the console, so output goes to a buffer; the finally restores
			// System.out even if a tool throws.
			System.setOut( new PrintStream( bos ) );
			SqlCreateTable.main( new String[] { props.getPath() } );
			DBAMetaData.main( new String[] { props.getPath() } );
			// DbaControlMSQL writes its result to a file in the working directory whose name
			// starts with msqltest_, found by that prefix below.
			DbaControlMSQL.main( new String[] { props.getPath(), q.getPath() } );
			// query errada ou ficheiro inexistente: termina com erro
			File bad = tmp.newFile( "bad.sql" );
			write( bad, "SELECT * FROM NOSUCH\n" );
			// A query on a missing table and a missing query file must both throw; fail sits
			// inside the try, but its AssertionError is not an Exception, so the catch does not
			// swallow it.
			for ( String f : new String[] { bad.getPath(), new File( tmp.getRoot(), "none.sql" ).getPath() } )
				try {
					DbaControlMSQL.main( new String[] { props.getPath(), f } );
					fail( f );
				} catch ( Exception e ) {
				}
		} finally {
			System.setOut( out );
		}
		String txt = bos.toString();
		// Searches the working directory, not tmp, because that is where the tool writes; exactly
		// one such file is expected.
		File[] rsl = new File( "." ).listFiles( ( dir, name ) -> name.startsWith( "msqltest_" ) );
		try {
			assertTrue( txt.contains( "PUBLIC[PUBLIC:APRTSES]" ) && txt.contains( "PUBLIC[PUBLIC:APRTILT]" ) );
			assertTrue( txt.contains( "::Connected to jdbc:hsqldb:mem:sqltable" ) && txt.contains( "TYPE_NAME->VARCHAR" ) );
			assertEquals( 1, rsl.length );
			assertTrue( txt, txt.contains( "[FICHEIRO OUT]: " + rsl[0].getName() ) );
			// The result file uses CRLF line ends, a pipe after each column, a blank line and a
			// row-count footer; SESA comes before SESB because of the ORDER BY.
			assertEquals( "PRT_SESA01|PRT_JANQNT|\r\nSESA|1|\r\nSESB|2|\r\n\r\n rows: 2\r\n",
					new String( Files.readAllBytes( rsl[0].toPath() ) ) );
		} finally {
			// Runs even when an assertion fails; the null check covers a directory that doesn't
			// exist, and controlMSQL is emptied and deleted before Log so that each directory is
			// empty when deleted.
			for ( File f : rsl )
				f.delete();
			if ( !logDir )
				for ( File f : new File[] { new File( "Log/controlMSQL" ), new File( "Log" ) } ) {
					File[] l = f.listFiles();
					for ( int i = 0; null != l && i < l.length; i++ )
						l[i].delete();
					f.delete();
				}
		}
	}

	@Test
	public void poolOfDbaResourcesUnderDbaSqlAdapter() throws Exception {
		// The pool file asks for two connections using db.properties; both files are in tmp, which
		// is given as rscdir below.
		write( tmp.newFile( "dbpool.prp" ), "DBA=conn=2;dbacfg=db.properties;\n" );
		Property ppt = new Property( "DBPOOL" );
		ppt.setItem( "rsccls", "sibs.deswin.lib.dba.DBAResource" );
		ppt.setItem( "rsccfg", "dbpool.prp" );
		ppt.setItem( "rscdir", tmp.getRoot().getPath() );
		ResourceContainer rc = new ResourceContainer();
		LogStream log = new LogStream( new File( tmp.getRoot(), "logs" ), 2 );
		rc.setLogStream( log );
		rc.config( ppt );
		// config comes before start; the finally stops the container so its connections are closed
		// even if a check fails.
		rc.start();
		try {
			DBASqlAdapter ad = new DBASqlAdapter();
			ad.setResourceContainer( rc );
			ad.setLogStream( log );
			ses.initDSFields();
			d.PRT_SESA01.set( "SESP" );
			ad.startTransaction();
			assertEquals( 1, ad.insert( ses ) );
			ad.commitTransaction();
			// The shared dbc is a separate connection, so it sees the row only because the insert
			// was committed.
			assertEquals( "SESP;", query( "SELECT PRT_SESA01 FROM APRTSES" ) );

			// Each clone takes one of the two pooled connections, so a third request from ad has
			// none left.
			DBASqlAdapter a1 = ad.cloneDBASqlAdapter(), a2 = ad.cloneDBASqlAdapter();
			a1.startTransaction();
			a2.startTransaction();
			long t0 = System.currentTimeMillis();
			try {
				ad.startTransaction();
				fail( "3rd connection of 2" );
			} catch ( Exception e ) {
				assertEquals( "No Resource Available", e.getMessage() );
				// An elapsed time of at least 900 ms shows the request waited before failing with
				// 'No Resource Available'.
				assertTrue( System.currentTimeMillis() - t0 >= 900 );
			}
			d.PRT_SESA01.set( "SESQ" );
			assertEquals( 1, a1.insert( ses ) );
			// a1's insert is rolled back and a2 is freed without writing, so only SESP remains.
			a1.rollbackTransaction();
			a2.freeConnection();
			assertEquals( "SESP;", query( "SELECT PRT_SESA01 FROM APRTSES" ) );
		} finally {
			rc.stop();
		}
	}

	@Test
	public void whereOperators() throws Exception {
		insert( "SESA", "AP1", 1, 1 );
		insert( "SESB", "AP1", 2, 1 );
		insert( "SESC", "AP1", 3, 1 );
		int[] opr = { PreparedSqlWhrCommand.EQUAL, PreparedSqlWhrCommand.LESS_THAN, PreparedSqlWhrCommand.GREATER_THAN,
				PreparedSqlWhrCommand.LESS_OR_EQUAL_THAN, PreparedSqlWhrCommand.GREATER_OR_EQUAL_THAN, PreparedSqlWhrCommand.NOT_EQUAL };
		// JANQNT is 1, 2 and 3 and each where compares it with 2, so each entry lists the keys
		// that operator keeps, e.g. LESS_OR_EQUAL_THAN keeps SESA;SESB;.
		String[] rsl = { "SESB;", "SESA;", "SESC;", "SESA;SESB;", "SESB;SESC;", "SESA;SESC;" };
		SqlFieldCollection oby = new SqlFieldCollection();
		oby.add( d.PRT_SESA01 );
		for ( int i = 0; i < opr.length; i++ ) {
			// A new collection on each pass, so each select carries only the current operator plus
			// the AP1 condition, which every row meets.
			SqlFieldCollection whr = new SqlFieldCollection();
			d.PRT_JANQNT.set( 2 );
			whr.add( d.PRT_JANQNT, opr[i] );
			d.PRT_APLSES.set( "AP1" );
			whr.add( d.PRT_APLSES );
			// The key order by keeps the result string stable; null and -1 fill the two middle
			// arguments.
			assertEquals( "operator " + opr[i], rsl[i], names( ses.select( dbc, null, -1, whr, oby ) ) );
		}
	}

	@Test
	public void updateSetsPlusOneAndPlusValue() throws Exception {
		insert( "SESA", "AP1", 2, 17001 );
		insert( "SESB", "AP1", 5, 17002 );
		SqlFieldCollection upd = new SqlFieldCollection();
		// The int given with a field selects the SET form; the expected text shows 1 as column+1
		// and 2 as the column plus the field's current value.
		upd.add( d.PRT_JANQNT, 1 );
		upd.add( d.PRT_PORSES, 2 );
		// 100 appears zero-padded as 00100 in the command; 17001+100 gives 17101 after exec, while
		// SESB keeps 17002.
		d.PRT_PORSES.set( 100 );
		d.PRT_SESA01.set( "SESA" );
		SqlUpdate cmd = new SqlUpdate( ses );
		cmd.setFields( upd );
		// The key becomes the where; the literal is padded to the column width, 'SESA        '.
		cmd.setWhereFields( ses.getPkey() );
		assertEquals( "UPDATE APRTSES SET PRT_JANQNT=PRT_JANQNT+1 , PRT_PORSES=PRT_PORSES+00100 WHERE (PRT_SESA01='SESA        ')",
				cmd.getCommand().toString() );
		cmd.exec( dbc );
		assertEquals( 1, cmd.getResult() );
		assertEquals( "SESA:3;SESB:5;", query( "SELECT PRT_SESA01,PRT_JANQNT FROM APRTSES ORDER BY 1" ) );
		assertEquals( "SESA:17101;SESB:17002;", query( "SELECT PRT_SESA01,PRT_PORSES FROM APRTSES ORDER BY 1" ) );
	}

	/** tabela com timestamp (TBL_TSTP) e prefixo de colunas */
	public static class TSP00 extends Mensagem {
		private static final long serialVersionUID = 1L;
		/**
		 * TBL_PKEY marks KEY as the field that updatePKey and deletePKey search on.
		 */
		public DdFieldBase KEY = add( new DdFieldBase( SqlTable.TBL_PKEY, 0, 4 ) );
		public DdFieldBase VAL = add( new DdFieldBase( 0, 8 ) );
		/**
		 * TBL_TSTP marks TSP as the timestamp column that the table sets on writes and checks when
		 * setVerifyTsp is on.
		 */
		public DdFieldNumerico TSP = add( new DdFieldNumerico( SqlTable.TBL_TSTP, 0, 13, 0 ) );
	}

	@Test
	public void timestampIsSetAndCheckedOnUpdateAndDelete() throws Exception {
		TSP00 m = new TSP00();
		// Every column name gets the T_ prefix, as the raw queries on T_TSP and T_VAL show;
		// genTable creates the table in this test's database.
		SqlTable t = new SqlTable( "TSPTBL", "T_", m );
		t.setVerifyTsp( true );
		t.genTable( dbc );
		m.KEY.set( "K1" );
		m.VAL.set( "v1" );
		assertEquals( 1, t.insert( dbc ) );
		long ts1 = m.TSP.getLong();
		// The insert writes the same stamp to the row and back into m.TSP.
		assertEquals( query( "SELECT T_TSP FROM TSPTBL" ), ts1 + ";" );
		// The pause makes the next stamp strictly greater than the previous one, as the > checks
		// require.
		Thread.sleep( 5 );
		m.VAL.set( "v2" );
		// Succeeds because m.TSP still equals the stored stamp, then a newer stamp goes into both
		// the row and m.
		assertEquals( 1, t.updatePKey( dbc ) );
		long ts2 = m.TSP.getLong();
		assertTrue( ts2 > ts1 );
		assertEquals( ts2 + ":v2;", query( "SELECT T_TSP,T_VAL FROM TSPTBL" ) );
		// o mesmo com PreparedSqlUpdate
		Thread.sleep( 5 );
		PreparedSqlUpdate pupd = new PreparedSqlUpdate( t );
		pupd.setWhereFields( t.getPkey() );
		// The prepared update follows the same rule: on success m.TSP becomes newer than ts2.
		assertEquals( 1, pupd.executeUpdate( dbc.getDbcConnection() ) );
		assertTrue( m.TSP.getLong() > ts2 );
		assertEquals( m.TSP.getLong() + ":v2;", query( "SELECT T_TSP,T_VAL FROM TSPTBL" ) );
		m.TSP.set( ts2 );
		// With m.TSP back at the older ts2 the stored stamp no longer matches, so 0 rows change.
		assertEquals( 0, pupd.executeUpdate( dbc.getDbcConnection() ) );
		// Reloads the stamp actually stored, because the checks below compare against it.
		ts2 = Long.parseLong( query( "SELECT T_TSP FROM TSPTBL" ).replace( ";", "" ) );
		// outro utilizador com o timestamp antigo
		m.TSP.set( ts1 );
		m.VAL.set( "v3" );
		// Both the update and the delete with stale ts1 return 0 and leave 'v2' in place; only the
		// current stamp lets the delete through.
		assertEquals( 0, t.updatePKey( dbc ) );
		m.TSP.set( ts1 );
		assertEquals( 0, t.deletePKey( dbc ) );
		assertEquals( ts2 + ":v2;", query( "SELECT T_TSP,T_VAL FROM TSPTBL" ) );
		m.TSP.set( ts2 );
		assertEquals( 1, t.deletePKey( dbc ) );
	}

	/**
	 * Calls insertAtomic, updateAtomic and so on by reflection; an exception thrown by the method
	 * arrives wrapped in InvocationTargetException and passes, a normal return reaches fail, and a
	 * misspelt op throws an uncaught NoSuchMethodException.
	 */
	private static void atomicFails( DBASqlAdapter ad, SqlTable t, String... ops ) throws Exception {
		for ( String op : ops )
			try {
				DBASqlAdapter.class.getMethod( op + "Atomic", SqlTable.class ).invoke( ad, t );
				fail( op );
			} catch ( InvocationTargetException e ) {
			}
	}

	@Test
	public void atomicCommandsAndCommitReportAFailure() throws Exception {
		// Its own connection, so closing its JDBC connection below leaves the shared dbc working.
		DbaConnect c = new DbaConnect( DbaConnectParms.getParams( props.getPath() ), false );
		DBASqlAdapter ad = new DBASqlAdapter();
		ad.setDbaConnect( c );
		fill( "SESA", "AP1", 1, 1 );
		ad.insertAtomic( ses );
		// The same key again must throw from insertAtomic, unlike ses.insert, which returns 0.
		atomicFails( ad, ses, "insert" );
		// ligacao perdida: os comandos e o commit falham
		c.getDbcConnection().close();
		atomicFails( ad, ses, "insertUpdate", "updateInsert", "update", "delete" );
		try {
			c.commit();
			fail();
		} catch ( SQLException e ) {
		}
		c.close();
	}

	@Test
	public void preparedSelectDropIndexAndCreateTable() throws Exception {
		insert( "SESA", "AP1", 1, 17001 );
		// The table gains a column after it was created; the prepared select by key must still
		// fill d, e.g. PRT_PORSES as 17001.
		dbc.execUpdate( "ALTER TABLE APRTSES ADD COLUMN PRT_NOVA INT DEFAULT 0" );
		PreparedSqlSelect sel = new PreparedSqlSelect( ses );
		sel.setWhereFields( ses.getPkey() );
		ses.initDSFields();
		d.PRT_SESA01.set( "SESA" );
		// The key is read from d when the query runs; exactly one row fetches, and the second
		// fetch returns false.
		sel.executeQuery( dbc.getDbcConnection() );
		assertTrue( sel.fetch() );
		assertEquals( 17001, d.PRT_PORSES.getInt() );
		assertFalse( sel.fetch() );
		// o comando gerado, sem base
		StringBuffer cmd = new StringBuffer();
		// execUpdate records the SQL instead of running it, so generated commands can be checked
		// without a database.
		DbaConnect cap = new DbaConnect() {
			public int execUpdate( String sql ) {
				cmd.append( sql );
				return 0;
			}
		};
		SqlDropIndex drp = new SqlDropIndex( ses );
		// The index name is table, underscore and suffix: APRTSES and IDX1 give APRTSES_IDX1.
		drp.setIndexSufix( "IDX1" );
		drp.exec( cap );
		assertEquals( "DROP INDEX APRTSES_IDX1 ON APRTSES", cmd.toString() );
		// coluna binaria sem os tipos do driver
		DynMessage msg = new DynMessage( "BIN" );
		DdFieldBase b = new DdFieldBase( 4, 0, 8 );
		b.setName( "B" );
		msg.add( b );
		// genSqlCommand only builds the CREATE TABLE text; field B of length 8 must come out as
		// varbinary(8) not null.
		String crt = new SqlCreateTable( new SqlTable( "BINTBL", "", msg ) ).genSqlCommand( cap ).toString();
		assertTrue( crt, crt.contains( "B  varbinary(8) not null" ) );
	}
}
