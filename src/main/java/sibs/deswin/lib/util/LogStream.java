/*
 * Writes timestamped log lines to standard output, to files in a directory, or to both. Every
 * info, warn and erro method funnels into the synchronized write, which formats the date-time,
 * level, [thread], an optional title with a colon, and the message. In file mode it obtains the
 * writer from getWriter, which rotates to a new file when the record or interval limit is reached.
 */
package sibs.deswin.lib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import sibs.deswin.lib.ddf.Mensagem;
import sibs.deswin.lib.strutil.StrUtil;

/**
 * Log para o ecran e/ou para ficheiro numa directoria (criada pelo log).
 * Um novo ficheiro e aberto apos setMaxRecords registos ou setMaxInterval minutos;
 * sem setWriteFlush(true) a escrita e feita em buffer, despejado no close() e a saida
 * do processo; apos close() a escrita seguinte continua no mesmo ficheiro.
 */
public class LogStream implements ILogStream {

	private File _dir = null;
	/**
	 * A bit mask in which SCREEN and FILE may both be set.
	 */
	private int _mode = SCREEN;
	private int _dbg = 0;
	private boolean _flush = false;
	/**
	 * A value of zero for either limit disables that rotation rule.
	 */
	private long _maxRecs = 0;
	private long _maxTime = 0;
	private long _recs = 0;
	private long _opened = 0;
	private File _file = null;
	private PrintWriter _out = null;
	private SimpleDateUtils _dtu = SimpleDateUtils.getInstance( SimpleDateUtils.SYS_PT );

	public LogStream() {
		this( new File( "." ), SCREEN );
	}

	public LogStream( String dir, int mode ) {
		this( new File( dir ), mode );
	}

	public LogStream( File dir, int mode ) {
		_dir = dir;
		_mode = mode;
		// Screen-only logs neither create the directory nor register a hook.
		if ( 0 != ( _mode & FILE ) ) {
			_dir.mkdirs();
			// o que esta no buffer e escrito a saida do processo
			Runtime.getRuntime().addShutdownHook( new Thread( this::close ) );
		}
	}

	public void setMaxRecords( long recs ) {
		_maxRecs = recs;
	}

	public void setMaxInterval( long minutes ) {
		_maxTime = minutes;
	}

	public void setDebug( int bMask ) {
		_dbg = bMask;
	}

	public int getDebug() {
		return _dbg;
	}

	public boolean isFlagActive( int flag ) {
		return 0 != ( _dbg & flag );
	}

	public void setWriteFlush( boolean flush ) {
		_flush = flush;
	}

	public void setNagios( Object object, String string, String string1 ) {
		// sem monitorizacao Nagios neste log
	}

	public void setDateUtils( SimpleDateUtils dateUtils ) {
		_dtu = dateUtils;
	}

	public File getLogDirectory() {
		return _dir;
	}

	public synchronized void close() {
		if ( null != _out ) {
			_out.close();
			_out = null;
		}
	}

	private synchronized void write( String lvl, String tit, String msg ) {
		StringBuffer sbf = new StringBuffer();
		sbf.append( _dtu.getDateTime() );
		sbf.append( " " ).append( lvl );
		sbf.append( " [" ).append( Thread.currentThread().getName() ).append( "] " );
		if ( null != tit ) {
			sbf.append( tit ).append( ":" );
		}
		sbf.append( msg );

		if ( 0 != ( _mode & SCREEN ) ) {
			System.out.println( sbf );
		}
		if ( 0 != ( _mode & FILE ) ) {
			try {
				PrintWriter out = getWriter();
				out.println( sbf );
				if ( _flush ) {
					out.flush();
				}
				// A record is counted only after a successful write. Any failure goes to standard
				// error and never reaches the caller.
				_recs++;
			} catch ( Exception e ) {
				System.err.println( "LogStream:" + _dir + ":" + e );
			}
		}
	}

	private PrintWriter getWriter() throws Exception {
		long now = System.currentTimeMillis();
		// With setMaxRecords(1000), the 1001st record opens a new file. With setMaxInterval(60),
		// the file is replaced once 3,600,000 ms have passed since it was opened.
		if ( null != _file &&
			( ( _maxRecs > 0 && _recs >= _maxRecs ) ||
			  ( _maxTime > 0 && now - _opened >= _maxTime * 60000L ) ) ) {
			close();
			_file = null;
		}
		if ( null == _file ) {
			String name = String.valueOf( _dtu.getDateTime( now ) );
			_file = new File( _dir, name + ".log" );
			// If the time-based name already exists, _1, _2 and so on are tried until a free name
			// is found.
			for ( int i = 1; _file.exists(); i++ ) {
				_file = new File( _dir, name + "_" + i + ".log" );
			}
			_opened = now;
			_recs = 0;
		}
		// Reached again after close(), which keeps _file, so the same file is reopened in append
		// mode. mkdirs recreates a directory removed in the meantime.
		if ( null == _out ) {
			_dir.mkdirs();
			_out = new PrintWriter( new FileWriter( _file, true ) );
		}
		return _out;
	}

	public void infoHexa( String tit, byte[] buf, int ofs, int lgt ) {
		StringBuffer sbf = new StringBuffer( "Lgt=" + lgt );
		// Each dump line carries at most 16 bytes; for example, lgt 40 gives lines of 16, 16 and
		// 8.
		for ( int i = 0; i < lgt; i += 16 ) {
			int n = Math.min( 16, lgt - i );
			sbf.append( "\n  " ).append( StrUtil.unPack( buf, ofs + i, n ) );
		}
		write( "INFO", tit, sbf.toString() );
	}

	public void info( String tit, byte[] buf, int ofs, int lgt ) {
		char[] chr = new char[lgt];
		for ( int i = 0; i < lgt; i++ ) {
			int c = buf[ofs + i] & 0xFF;
			// Control bytes below 0x20 and 0x7F print as '.', and all others as the character with
			// that code.
			chr[i] = ( c < 0x20 || c == 0x7F ) ? '.' : (char) c;
		}
		write( "INFO", tit, "Lgt=" + lgt + ":" + new String( chr ) );
	}

	public void info( String tit, String msg ) {
		write( "INFO", tit, msg );
	}

	public void info( String msg ) {
		write( "INFO", null, msg );
	}

	public void infoMsg( String tit, Mensagem msg ) {
		info( tit, msg );
	}

	public void info( Mensagem msg ) {
		info( null, msg );
	}

	public void info( String tit, String msg, Mensagem m ) {
		write( "INFO", tit, msg + ":" + toText( m ) );
	}

	public void info( String tit, Mensagem msg ) {
		write( "INFO", tit, toText( msg ) );
	}

	public void warn( String msg ) {
		write( "WARN", null, msg );
	}

	public void warn( String tit, String msg ) {
		write( "WARN", tit, msg );
	}

	public void warn( Mensagem msg ) {
		warn( null, msg );
	}

	public void warn( String tit, Mensagem msg ) {
		write( "WARN", tit, toText( msg ) );
	}

	public void erro( String tit, String msg ) {
		write( "ERRO", tit, msg );
	}

	public void erro( String msg ) {
		write( "ERRO", null, msg );
	}

	public void erro( String tit, Throwable t ) {
		StringWriter sw = new StringWriter();
		t.printStackTrace( new PrintWriter( sw ) );
		write( "ERRO", tit, sw.toString() );
	}

	public void erro( Throwable t ) {
		erro( null, t );
	}

	public void erro( String tit, Exception e ) {
		// The casts select the Throwable overload. Without them, each of these calls would resolve
		// to itself and recurse.
		erro( tit, (Throwable) e );
	}

	public void erro( Exception e ) {
		erro( null, (Throwable) e );
	}

	public void erro( String tit, Mensagem msg ) {
		write( "ERRO", tit, toText( msg ) );
	}

	public void erro( Mensagem msg ) {
		erro( null, msg );
	}

	private static String toText( Mensagem msg ) {
		return ( null == msg ) ? "null" : msg.getName() + "=[" + msg + "]";
	}
}
