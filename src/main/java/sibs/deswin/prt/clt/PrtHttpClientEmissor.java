/*
 * Stand-alone test that POSTs one request frame to a fixed local URL and logs every exchange in
 * hex. If the answer has a body, the first 16 bytes of that body are posted back on a new
 * connection until a 200 status comes back. The frame layout matches the one built by
 * PrtCliEmissorWithFiles.formPedido.
 */
package sibs.deswin.prt.clt;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sibs.deswin.lib.util.LogStream;

public class PrtHttpClientEmissor {

    private static final LogStream log = new LogStream();

    private static final String url = "http://localhost:8080/prt/00000201";

    static {
        log.setDebug(3);
        log.setWriteFlush( true );
    }

    private int nseq  = 0;
    private int tpMsg = 1;
    private int tmOut = 2;

    public  String getRequest() throws Exception {
        // Starts with 0x01, then the sequence as two bytes, the type, the timeout as two bytes,
        // the text, and the sequence in decimal.
        int i = ++nseq;
        StringBuffer sbf = new StringBuffer();
        sbf.append('\001');
        sbf.append((char)(i/256));
        sbf.append((char)(i%256));
        sbf.append((char)tpMsg);
        sbf.append((char)(tmOut/256));
        sbf.append((char)(tmOut%256));
        sbf.append("SIBSThequickbrownfoxjumpsoverthelazydog1234567890");
        sbf.append(i);
        return sbf.toString();
    }

    public static void main( String[] args ) {
        PrtHttpClientEmissor clt = new PrtHttpClientEmissor();
        try {
            // Sends exactly one request.
            for( int i = 0; i < 1; i++ ) {
                sendRequest(clt);
            }
        } catch(Exception e) {
            log.erro(e);    
        }
    }

    private static void sendRequest( PrtHttpClientEmissor clt ) throws Exception {
        HttpURLConnection cn = getConnection();
        byte[] b = clt.getRequest().getBytes();
        log.infoHexa("W",b,0,b.length);
        cn.getOutputStream().write(b);
        int rsc = cn.getResponseCode();
        log.info("HTTP: "+rsc);
        // Without a body, or when the length is unknown (-1), the exchange ends after the first
        // POST.
        int lgt = cn.getContentLength();
        if( lgt > 0 ) {
            b = new byte[lgt];
            new DataInputStream(cn.getInputStream()).readFully(b);
            log.infoHexa("R",b,0,b.length);
            // There is no retry limit; each pass opens a new connection and posts the header again
            // until the status is 200.
            for( rsc = -1; rsc != 200; ) {
                cn = getConnection();
                log.infoHexa("W",b,0,16);
                // The body must hold at least 16 bytes, otherwise this write throws and the error
                // is logged in main.
                cn.getOutputStream().write(b,0,16);
                rsc = cn.getResponseCode();
                log.info("HTTP: "+rsc);
            }
        }
    }

    private static final HttpURLConnection getConnection() throws Exception {
        // Writing to the output stream makes HttpURLConnection send the request as a POST.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();//POST
        con.setDoInput(true);
        con.setDoOutput(true);
        return con;
    }

}
