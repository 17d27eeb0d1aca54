/*
 * Implements ILogStream by discarding every call, for code that needs a log but must produce no
 * output. Only the debug mask is stored.
 */
package sibs.deswin.lib.util;

import java.io.File;

import sibs.deswin.lib.ddf.Mensagem;

/**
 * Log que nada escreve.
 */
public class LogStreamNull implements ILogStream {

	private int _dbg = 0;

	public void setDebug( int bMask ) { _dbg = bMask; }
	public int getDebug() { return _dbg; }
	/**
	 * Always false whatever mask was set, so callers that guard debug output with it never build
	 * that output.
	 */
	public boolean isFlagActive( int flag ) { return false; }
	/**
	 * Nothing is ever opened, so there is nothing to release.
	 */
	public void close() {}
	/**
	 * Returns a new File for the current directory on each call; nothing is created on disk.
	 */
	public File getLogDirectory() { return new File( "." ); }
	public void infoHexa( String tit, byte[] buf, int ofs, int lgt ) {}
	public void info( String tit, byte[] buf, int ofs, int lgt ) {}
	public void info( String tit, String msg ) {}
	public void info( String msg ) {}
	public void infoMsg( String tit, Mensagem msg ) {}
	public void info( Mensagem msg ) {}
	public void info( String tit, String msg, Mensagem m ) {}
	public void info( String tit, Mensagem msg ) {}
	public void warn( String msg ) {}
	public void warn( String tit, String msg ) {}
	public void warn( Mensagem msg ) {}
	public void warn( String tit, Mensagem msg ) {}
	public void erro( String tit, String msg ) {}
	public void erro( String msg ) {}
	public void erro( String tit, Throwable t ) {}
	public void erro( Throwable t ) {}
	public void erro( String tit, Exception e ) {}
	public void erro( Exception e ) {}
	public void erro( String tit, Mensagem msg ) {}
	public void erro( Mensagem msg ) {}
	public void setWriteFlush( boolean flush ) {}
	public void setNagios( Object object, String string, String string1 ) {}
	public void setDateUtils( SimpleDateUtils dateUtils ) {}
}
