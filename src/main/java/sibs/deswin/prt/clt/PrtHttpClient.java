/*
 * Print-session client that passes each frame to an HTTP endpoint taken from the "url" property.
 * Each write opens a new connection and POSTs the frame without its header. After a 200 answer, an
 * emitter returns only the original header to the session. Any other client returns the original
 * header followed by the response body.
 */
package sibs.deswin.prt.clt;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sibs.deswin.lib.util.Property;
import sibs.deswin.prt.PrtSessao;
import sibs.deswin.prt.SimplePrtClient;

public class PrtHttpClient extends SimplePrtClient {

    private URL url = null;

    @Override
    public void config( Property _ppt )
        throws Exception {
        url = new URL(_ppt.getItem("url"));
    }

    @Override
    public void write( PrtSessao pses, byte[] bufdados, int ofs, int _lgt ) throws Exception {
        int hdrSize = getHeaderSize();
        // Frames no longer than the header have no body, and frames shorter than it are dropped
        // without a request.
        if( _lgt < hdrSize ) {
            return;    
        }
        HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
        urlCon.setDoOutput( true );
        urlCon.setRequestMethod("POST");
        urlCon.setRequestProperty("Content-Type","application/octet-stream" );
        if( isEmissor() ) {
            urlCon.setRequestProperty("RQTKN","" );
        }
        OutputStream outStream = urlCon.getOutputStream();
        outStream.write(bufdados,ofs+hdrSize,_lgt-hdrSize);
        outStream.flush();
        // Any status other than 200 sends nothing back to the session.
        if( 200 == urlCon.getResponseCode() ) {
            if( isEmissor() ) {
                toPrtSession(bufdados,ofs,hdrSize);    
            } else {
                int lgt = urlCon.getContentLength();
                // A length of 0, or -1 when the server sends no length, means nothing is passed
                // back.
                if( lgt > 0 ) {
                    byte[] bufout = new byte[hdrSize+lgt];
                    System.arraycopy(bufdados,ofs,bufout,0,hdrSize);
                    InputStream inpStream = urlCon.getInputStream();
                    ofs = hdrSize;
                    // read may return fewer bytes than asked, so this loops until lgt bytes are
                    // stored after the header; with a 16-byte header and lgt 100, bufout is 116
                    // bytes.
                    for( int red = 0, n; red < lgt; ofs += n ) {
                        n = inpStream.read(bufout,ofs,lgt-red);
                        if( n < 0 ) {
                            throw new EOFException();
                        }
                        red += n;
                    }
                    toPrtSession(bufout,0,hdrSize+lgt);        
                }    
            }
        }    

    }

}
