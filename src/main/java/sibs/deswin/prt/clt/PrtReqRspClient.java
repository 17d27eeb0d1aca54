/*
 * Forwards printer-session traffic to an HTTP endpoint taken from the "url" property. The
 * single-buffer write returns only the header bytes to the session. The paired write POSTs the
 * request and response through one ByteBuffer and hands the server's reply to toPrtSession. config
 * must run before the paired write, because url starts as null.
 */
package sibs.deswin.prt.clt;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.io.IReqContext;
import sibs.deswin.lib.io.ReqContextInfo;
import sibs.deswin.lib.util.Property;
import sibs.deswin.prt.PrtSessao;
import sibs.deswin.prt.ReqRspPrtClient;

public class PrtReqRspClient extends ReqRspPrtClient {

    private URL url = null;

    @Override
    public void config( Property _ppt )
        throws Exception {
        url = new URL(_ppt.getItem("url"));
    }

    @Override
    public void write( PrtSessao pses, byte[] buf, int ofs, int lgt )
        throws Exception {
        int hdrSize = getHeaderSize();
        // Buffers shorter than the header are dropped, with no error and no reply.
        if( lgt < hdrSize ) {
            return;    
        }
        // Only the first hdrSize bytes are echoed back, and the body is discarded.
        toPrtSession(buf,ofs,hdrSize);
    }

    @Override
    public void write(
        PrtSessao pSES,
        byte[] req, int reqofs, int reqlgt,
        byte[] rsp, int rspofs, int rsplgt ) throws Exception {
        int hdrSize = getHeaderSize();
        if( rsplgt < hdrSize ) {
            return;    
        }
        IReqContext irc = new ReqContextInfo();
        irc.setLogStream(pSES.getLogStream());
        irc.setPartnerID(8);
        HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
        urlCon.setDoOutput( true );
        urlCon.setRequestMethod("POST");
        urlCon.setRequestProperty("Content-Type","application/octet-stream" );
        if( isEmissor() ) {
            urlCon.setRequestProperty("RQTKN","" );
        }
        OutputStream outStream = urlCon.getOutputStream();
        ByteBuffer bb = new ByteBuffer(reqlgt);
        bb.setReqCtx(irc);
        System.arraycopy(req,reqofs,bb.getBuffer(),bb.getOffset(),reqlgt);
        // The header is left as it is, and only the bytes past hdrSize are converted to ASCII.
        int ofs = bb.getOffset() + hdrSize;
        int lgt = bb.getLength() - hdrSize;
        pSES.convertToAscii(bb.getBuffer(),ofs,lgt);
        bb.writeTo(outStream,2);
        // The request buffer is reused for the response, which is placed four bytes past its
        // offset.
        System.arraycopy(rsp,rspofs,bb.getBuffer(rsplgt+4),bb.getOffset()+4,rsplgt);
        bb.writeTo(outStream,2);
        // Any status other than 200 ends the call without passing anything back to the session.
        if( 200 == urlCon.getResponseCode() ) {
            InputStream inpStream = urlCon.getInputStream();
            bb.readFrom(inpStream,2);
            toPrtSession(bb.getBuffer(),bb.getOffset(),bb.getLength());
        }
    }

}
