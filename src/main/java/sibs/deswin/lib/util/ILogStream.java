/*
 * Declares a logging contract with output-target codes, debug bit masks, and info, warning and
 * error writers for text, byte slices, hex dumps, Mensagem objects and exceptions, plus settings
 * for flushing, the log directory, date utilities and a three-argument setNagios hook.
 */
package sibs.deswin.lib.util;

import java.io.File;

import sibs.deswin.lib.ddf.Mensagem;

public interface ILogStream
{
    public int SCREEN = 1;
    public int FILE   = 2;
    /**
     * 3 is SCREEN|FILE, which selects both targets.
     */
    public int FILE_SCREEN = 3;

    /**
     * Each mask is a separate bit, so several can be ORed into the value passed to setDebug; for
     * example MSK_CONNDISC|MSK_TRACEHEXA is 0x05.
     */
    public int MSK_CONNDISC = 0x01;
    public int MSK_TRACEDISP= 0x02;
    public int MSK_TRACEHEXA= 0x04;
    public int MSK_TRACEEXCP= 0x08;
    public int MSK_TRACEINFO= 0x10;


    public void setDebug( int bMask );
    public int getDebug();
    public void close();
    public File getLogDirectory();
    public void infoHexa( String tit, byte[] buf, int ofs, int lgt );
    public void info( String tit, byte[] buf, int ofs, int lgt );
    public void info( String tit, String msg );
    public void info( String msg );
    public void infoMsg( String tit, Mensagem msg );
    public void info( Mensagem msg );
    public void info( String tit, String msg, Mensagem m );
    public void info( String tit, Mensagem msg );
    public void warn( String msg );
    public void warn( String tit, String msg );
    public void warn( Mensagem msg );
    public void warn( String tit, Mensagem msg );
    public void erro( String tit, String msg );
    public void erro( String msg );
    public void erro( String tit, Throwable t );
    public void erro( Throwable t );
    public void erro( String tit, Exception e );
    public void erro( Exception e );
    public void erro( String tit,Mensagem msg );
    public void erro( Mensagem msg );
    public boolean isFlagActive( int flag );

    public void setWriteFlush( boolean flush );
    public void setNagios(Object object, String string, String string1);

    public void setDateUtils(SimpleDateUtils dateUtils);
}
