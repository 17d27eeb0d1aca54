/*
 * Test client that sends numbered request frames over a persistent connection and stores the
 * replies in files. main takes application name, host, port and session id from the arguments and
 * connects. The first connect event starts a single daemon thread that sends a frame every 5
 * seconds while thdWork is true. Later connect and disconnect events only switch lsio and thdWork,
 * which both threads read through volatile fields. Incoming messages are dispatched by the command
 * byte at header position 3.
 */
package sibs.deswin.prt.clt;

import java.io.FileOutputStream;

import sibs.deswin.lib.com.IPersComConsumer;
import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.LogStream;

public class PrtCliEmissorWithFiles implements Runnable, IPersComConsumer {
    private int _nseq  = 0;
    private int _tpMsg = 1;
    private int _tmOut = 2;   // reply timeout
    private volatile SocketIO lsio;
    private Thread thd;
    private volatile boolean thdWork;
    private LogStream logStream;

    public void setLogStream( LogStream logStream ) {
        this.logStream = logStream;
    }

    public void setTpMsg( int tpMsg ) {
        _tpMsg = tpMsg;
    }

    public void setTimeOut( int tmOut ) {
        _tmOut = tmOut;
    }

    public void dspMessage(SocketIO sio, ByteBuffer bb) {
        int ofs = bb.getOffset();
        byte[] buf = bb.getBuffer();
        try {
            int cmd = buf[ofs+3];
            switch(cmd) {
                case 0: // Resposta
                    trataResposta(bb);
                    break;
                case 5: // Ack pedido
                    trataAckPedido(bb);
                    break;
                default: // Erro pedido
                    trataErroPedido(bb);
                    break;
            }
        } catch(Exception e) {
            // Any failure while handling a message, including a file error on a reply, is logged
            // and the message is dropped.
            logStream.erro(e);
        }

    }

    public void trataAckPedido(ByteBuffer bb) {
        int ofs = bb.getOffset();
        byte[] buf = bb.getBuffer();
        // Bytes 1 and 2 hold a big-endian request number; for example 0x01 and 0x2C give 1*256+44
        // = 300, and the 0xFF masks keep bytes above 127 from turning negative.
        int appReqNumber = (buf[ofs+1] & 0xFF)*256+(buf[ofs+2] & 0xFF);
        int iltNumber    = buf[ofs+13];
        int iltSeqNumber = (buf[ofs+14] & 0xFF)*256+(buf[ofs+15] & 0xFF);
    }

    public void trataErroPedido(ByteBuffer bb) {
        int ofs = bb.getOffset();
        byte[] buf = bb.getBuffer();
        int appReqNumber = (buf[ofs+1] & 0xFF)*256+(buf[ofs+2] & 0xFF);
    }

    public void trataResposta(ByteBuffer bb) throws Exception {
        int ofs = bb.getOffset();
        byte[] buf = bb.getBuffer();
        int appReqNumber = (buf[ofs+1] & 0xFF)*256+(buf[ofs+2] & 0xFF);
        // Not masked, so header bytes 0x80 to 0xFF give -128 to -1.
        int iltNumber    = buf[ofs+13];
        int iltSeqNumber = (buf[ofs+14] & 0xFF)*256+(buf[ofs+15] & 0xFF);
        // For request 300, number 2 and sequence 7 the file is RSP_300_2_7.txt in the working
        // directory, replacing any file with that name.
        String FileName = "RSP_" + appReqNumber + "_" + iltNumber + "_" + iltSeqNumber + ".txt";
        FileOutputStream fos = new FileOutputStream(FileName);
        try {
            // The header takes 16 bytes, and everything after it is the reply body.
            fos.write(buf, ofs+16, bb.getLength()-16);
        } finally {
            fos.close();
        }

        // The 16-byte header goes back with its first byte set to 0, and only after the file was
        // written; if writing throws, nothing is sent.
        buf[ofs+0] = 0;
        lsio.write(buf,ofs,16);
    }

    public void showConnectionStatus(PersConnection conn, SocketIO psio, int pevt) {
        if( PCON_CONNECT == pevt ) {
            lsio = psio;
            // Only the first connect creates the thread; on a reconnect the same thread resumes
            // because thdWork is set again.
            if( null == thd ) {
                thd = new Thread(this);
                thd.setDaemon(true);
                thd.start();
            }
            thdWork = true;
        }
        else 
        if( PCON_DISCNCT == pevt ) {
            lsio = null;
            thdWork = false;
        }
    }

    public int formPedido( String msg ) throws Exception {
        // The frame holds byte 0x01, the sequence as two bytes, the message type, the timeout as
        // two bytes, the text, then the sequence in decimal; for sequence 300 the start is 1, 1,
        // 44.
        int i = ++_nseq;
        StringBuffer sbf = new StringBuffer();
        sbf.append('\001');
        sbf.append((char)(i/256));
        sbf.append((char)(i%256));
        sbf.append((char)_tpMsg);
        sbf.append((char)(_tmOut/256));
        sbf.append((char)(_tmOut%256));
        sbf.append(msg);
        sbf.append(i);

        lsio.write(sbf.toString());
        return i;
    }

    public void run() {
    	while (true)
    	{
    		try {
    			if (thdWork) {
    				formPedido("SIBSThequickbrownfoxjumpsoverthelazydog1234567890");
    			}
    			Thread.sleep(5000);
    		} catch(Exception e) {
    			logStream.erro(e);
    		}
    	}
    }

    public static void main( String [] args ) {

        PersClientConnection clt = new PersClientConnection();

        LogStream log = new LogStream();

        try {
            clt.setApplName(args[0]);
            clt.setHostName(args[1]);
            clt.setHostPort(Integer.parseInt(args[2]));
            clt.setParameter("PRTSES",args[3]);
            clt.setLogStream(log);
            clt.setDebug(2);
            PrtCliEmissorWithFiles prtemi = new PrtCliEmissorWithFiles();
            prtemi.setLogStream(log);
            clt.connect(prtemi,1000L);

            while( true ) {
                Thread.sleep(5000);
            } 

        } catch(Exception e) {
            log.erro(e);
        } 

    }

}
