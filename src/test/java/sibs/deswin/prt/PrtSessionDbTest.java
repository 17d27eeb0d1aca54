/*
 * Runs PRT sessions and ILT keep storage against an in-memory HSQLDB reached through a stub JNDI
 * context. Tables are created once per class over a direct JDBC connection, while the code under
 * test reaches the same database through DbaConnectAdapter. Rows inserted by session() drive
 * PrtSessionContainer.start, which sets up only the owner application's sessions. The keep test
 * writes and reads ILT buffers directly through PrtIltKeepBD, the session test compares keeps
 * across a restart, and the last test counts container poller threads after stop and add.
 */
package sibs.deswin.prt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sibs.deswin.server.ServerGroupTest.freePort;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sibs.deswin.lib.dba.DbaConnect;
import sibs.deswin.lib.dba.DbaConnectAdapter;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStreamNull;
import sibs.deswin.prt.sql.SES00;
import sibs.deswin.prt.sql.SES01;

/** sessoes PRT carregadas da tabela APRTSES e keep das ILT na APRTILT (HSQLDB em memoria, via JNDI) */
public class PrtSessionDbTest {

	/**
	 * A named in-memory database: the DataSource from Jndi and the DriverManager connection use
	 * the same URL, so both see the same tables while the JVM runs.
	 */
	static final String URL = "jdbc:hsqldb:mem:prtsesdb";

	/** o contexto JNDI do chamador: java:comp/env/... e a DataSource da base em memoria */
	public static class Jndi implements InitialContextFactory {
		/**
		 * A dynamic proxy implements Context; lookup answers a new DataSource for URL whatever
		 * name is asked, and every other method answers null.
		 */
		public Context getInitialContext( Hashtable<?, ?> env ) {
			return (Context) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { Context.class }, ( p, m, a ) -> {
				if ( !m.getName().equals( "lookup" ) )
					return null;
				JDBCDataSource ds = new JDBCDataSource();
				ds.setUrl( URL );
				ds.setUser( "SA" );
				return ds;
			} );
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static DbaConnect dbc;
	static DbaConnectAdapter dca;

	@BeforeClass
	public static void database() throws Exception {
		// Set before the adapter is obtained, so any naming context created in this JVM comes from
		// Jndi.
		System.setProperty( Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName() );
		dca = DbaConnectAdapter.getInstance( "jdbc/PRTDB" );
		dbc = new DbaConnect( DriverManager.getConnection( URL, "SA", "" ) );
		new SES01().genTable( dbc );
		new sibs.deswin.prt.sql.ILT01().genTable( dbc );
	}

	@AfterClass
	public static void close() throws Exception {
		System.clearProperty( Context.INITIAL_CONTEXT_FACTORY );
		dbc.close();
		// as outras sessoes da JVM voltam ao keep em ficheiro
		Field f = PrtSessao.class.getDeclaredField( "KEEPILTDB" );
		f.setAccessible( true );
		f.set( null, null );
	}

	static class Ilt extends PrtIlt {
		/**
		 * Copies keep into bufKeep and sets lgtKeep to its length; keep must not be longer than
		 * bufKeep or arraycopy throws. The fixed session name means every Ilt here shares one
		 * session and is told apart by number.
		 */
		Ilt( int n, byte[] keep ) {
			setNumIlt( n );
			setLogStream( new LogStreamNull() );
			System.arraycopy( keep, 0, bufKeep, 0, keep.length );
			lgtKeep = keep.length;
		}

		public String getSessionName() {
			return "SESK";
		}
	}

	static byte[] keep( PrtIlt ilt ) {
		// Only the first lgtKeep bytes count; the rest of the buffer is ignored.
		return Arrays.copyOf( ilt.getBufKeep(), ilt.getLgtKeep() );
	}

	@Test
	public void iltKeepReadsBackByteForByte() throws Exception {
		// k1 holds zero bytes, high bytes and a trailing CR; k2 holds every byte value followed by
		// two spaces, so trailing blanks must survive too.
		byte[] k1 = { 0x00, 0x01, 0x02, 0x41, 0x42, 0x20, 0x43, (byte) 0xC1, (byte) 0xF0, 0x20, 0x0D };
		byte[] k2 = new byte[258];
		for ( int i = 0; i < k2.length; i++ )
			k2[i] = (byte) ( i < 256 ? i : ' ' );
		PrtIltKeepBD kbd = new PrtIltKeepBD();
		kbd.setKeepHandle( dca );
		kbd.write( new Ilt( 1, k1 ) );
		kbd.write( new Ilt( 2, k2 ) );
		kbd.write( new Ilt( 3, new byte[] { 5 } ) );
		for ( Object[] c : new Object[][] { { 1, k1 }, { 2, k2 }, { 3, new byte[] { 5 } } } ) {
			// Each read starts from an empty keep with only the ILT number set, so the bytes can
			// only come from the stored row.
			Ilt ilt = new Ilt( (Integer) c[0], new byte[0] );
			kbd.read( ilt );
			assertArrayEquals( "ILT " + c[0], (byte[]) c[1], keep( ilt ) );
		}
	}

	/**
	 * Owner of application AP1 on processor PROC1: it claims every processor key and ignores every
	 * callback.
	 */
	static class Owner implements IPrtSessionOwner, IPrtCliente {
		String root;
		Owner( String r ) { root = r; }
		public String getApplName() { return "AP1"; }
		public String getProcessorName() { return "PROC1"; }
		public String getApplRoot() { return root; }
		public String getApplLogRoot() { return root + "/logs"; }
		public ILogStream getAppLogStream() { return new LogStreamNull(); }
		public IPrtCliente getApplPrtCliente() { return this; }
		public boolean isProcessor( String key ) { return true; }
		public void addReady( PrtSessao pses ) {}
		public void rmvReady( PrtSessao pses ) {}
		public void add( PrtSessao pses ) {}
		public void remove( PrtSessao pses ) {}
		public void write( PrtSessao pses, byte[] buffer, int ofst, int lgt ) {}
		public void infoSessionStatus( PrtSessao pses, int status ) {}
		public void bindILT( Object ilt ) {}
		public boolean isRequestResponse() { return false; }
	}

	/**
	 * Inserts one APRTSES row with the given name, type, application, host and port and checks
	 * that exactly one row was added; the receptor is given an empty host.
	 */
	static void session( String name, String tip, String apl, String hst, int port ) {
		SES01 t = new SES01();
		SES00 d = t.getData();
		d.PRT_SESA01.set( name );
		d.PRT_SESTIP.set( tip );
		d.PRT_JANQNT.set( 2 );
		d.PRT_APLSES.set( apl );
		d.PRT_DADSES.set( "B" );
		d.PRT_HSTSES.set( hst );
		d.PRT_PORSES.set( port );
		d.PRT_TENLIG.set( 1 );
		assertEquals( 1, t.insert( dbc ) );
	}

	static void await( Callable<Boolean> c ) throws Exception {
		// Polls up to 200 times every 50 ms, about 10 s in all, then asserts the condition once
		// more so a timeout fails the test.
		for ( int i = 0; i < 200 && !c.call(); i++ )
			Thread.sleep( 50 );
		assertTrue( c.call() );
	}

	static PrtSessao[] sessions() {
		return new PrtSessao[] { PrtSessionContainer.getSessao( "SESE" ), PrtSessionContainer.getSessao( "SESR" ) };
	}

	static byte[][] keeps( PrtSessao[] ses ) throws Exception {
		// Six keeps: entry i is ILT i % 3 of session i / 3, so entries 0–2 belong to SESE and 3–5
		// to SESR.
		byte[][] k = new byte[6][];
		for ( int i = 0; i < k.length; i++ )
			k[i] = keep( ses[i / 3].getIlt( i % 3 ) );
		return k;
	}

	@Test
	public void sessionsOfTheApplicationStartFromTheDatabase() throws Exception {
		int port = freePort();
		// SESE connects to the port SESR listens on; SESX belongs to AP2 and must be left alone.
		session( "SESE", "E", "AP1", "127.0.0.1", port );
		session( "SESR", "R", "AP1", "", port );
		session( "SESX", "R", "AP2", "", freePort() );
		String root = tmp.getRoot().getPath();
		PrtSessionContainer.start( dca, new Owner( root ) );
		PrtSessao[] ses = sessions();
		try {
			assertTrue( new File( root, "SESE/SESE.prt" ).exists() );
			assertTrue( new File( root, "SESR/SESR.prt" ).exists() );
			assertFalse( new File( root, "SESX" ).exists() );
			assertTrue( ses[0].isEmissor() && !ses[1].isEmissor() );
			// The processor column is filled with PROC1 only for AP1 rows; trim removes padding
			// before the comparison.
			ResultSet rs = dbc.execQuery( "SELECT PRT_SESA01,PRT_ITCNOM FROM APRTSES ORDER BY 1" );
			StringBuffer sbf = new StringBuffer();
			while ( rs.next() )
				sbf.append( rs.getString( 1 ).trim() + ":" + rs.getString( 2 ).trim() + ";" );
			assertEquals( "SESE:PROC1;SESR:PROC1;SESX:;", sbf.toString() );
			// ligadas, a receptora inicia o trafego (como o comando STA) e a emissora abre a sessao:
			// o estado fica no keep da ILT 0
			await( () -> ses[0].isWritable() && ses[1].isWritable() );
			ses[1].startTrafic();
			await( () -> 16 == ses[0].getEstadoSessao() && 16 == ses[1].getEstadoSessao() );
		} finally {
			PrtSessionContainer.stop();
		}
		// Keeps are read after stop, so they hold what was last saved; ILT 0 of each session must
		// not be empty.
		byte[][] before = keeps( ses );
		assertTrue( before[0].length > 0 && before[3].length > 0 );
		// no reinicio a emissora nao chega a receptora: os keeps sao os lidos da APRTILT
		assertEquals( 1, dbc.execUpdate( "UPDATE APRTSES SET PRT_PORSES=" + freePort() + " WHERE PRT_SESA01='SESE'" ) );
		PrtSessionContainer.start( dca, new Owner( root ) );
		try {
			byte[][] after = keeps( sessions() );
			for ( int i = 0; i < after.length; i++ )
				assertArrayEquals( "keep " + i, before[i], after[i] );
		} finally {
			PrtSessionContainer.stop();
		}
	}

	/** as threads que correm o ciclo do PrtSessionContainer */
	static long pollers() {
		return Thread.getAllStackTraces().values().stream().filter( st -> Arrays.stream( st ).anyMatch(
			f -> f.getClassName().equals( PrtSessionContainer.class.getName() ) && f.getMethodName().equals( "run" ) ) ).count();
	}

	@Test
	public void addSoonAfterStopLeavesOnePoller() throws Exception {
		// An anonymous receptor named POLL is enough to start the container's poller without any
		// configuration.
		PrtSessao ses = new PrtReceptor() { public String getName() { return "POLL"; } };
		PrtSessionContainer.add( ses );
		Thread.sleep( 100 );
		PrtSessionContainer.stop();
		// Adding right after stop starts a new poller while the one from before may still be
		// asleep; after the wait, exactly one must be left.
		PrtSessionContainer.add( ses );
		try {
			Thread.sleep( 5500 ); // a thread de antes do stop acorda
			assertEquals( 1, pollers() );
		} finally {
			PrtSessionContainer.stop();
		}
	}
}
