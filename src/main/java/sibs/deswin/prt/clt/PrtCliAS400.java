/*
 * Bridges IBM i (AS400) data queues to print sessions on a remote gateway. main reads a property
 * file, opens the AS400 data-queue service once, and builds one instance per numbered session
 * section, each with its own log file, read queue, write queue and gateway connection. When the
 * connection reports a connect event, a thread named after the session id starts forwarding
 * read-queue entries to the socket. Messages arriving from the socket go to the write queue
 * through dspMessage. _sio is set by the status callback before that thread starts, and the
 * thread's loop depends on it.
 */
package sibs.deswin.prt.clt;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;

import java.io.File;

import sibs.deswin.lib.com.IPersComConsumer;
import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

public class PrtCliAS400 implements Runnable, IPersComConsumer {
    private static final String _As400            = "AS400";
    private static final String _As400System      = "System";
    private static final String _As400UserId      = "UserId";
    private static final String _As400Passwd      = "PassWd";
    private static final String _LOGROOT          = "LOGROOT";
    private static final String _READQ            = "READQ";
    private static final String _WRTEQ            = "WRTEQ";
    private static final String _HOSTN            = "HOSTN";
    private static final String _HOSTP            = "HOSTP";
    private static final String _SESID            = "SESID";

    private Property _prp   = null;
    private SocketIO _sio   = null;
    private ILogStream _log = null;
    private DataQueue  _qrdr= null;
    private DataQueue  _qwrt= null;

    public PrtCliAS400( Property prp ) {
        _prp = prp;
        String logroot = _prp.getItem(_LOGROOT);
        if( null == logroot ) {
            logroot = "sgl";
        }
        // The log file is named after the section key and placed under LOGROOT, or under "sgl"
        // when LOGROOT is not set.
        File _f = new File(logroot,_prp.getKey());
        _log = new LogStream(_f,LogStream.FILE);
    }

    public void connectDataQueues( AS400 _sys ) throws Exception {
        _log.info("PrtAS400:ReadQueue :"+_prp.getItem(_READQ));
        _qrdr = new DataQueue( _sys, _prp.getItem(_READQ) );
        _log.info("PrtAS400:WriteQueue:"+_prp.getItem(_WRTEQ));
        _qwrt = new DataQueue( _sys, _prp.getItem(_WRTEQ) );
    }

    public void connectPrtSession( Property prp ) {
        PersClientConnection _clt = new PersClientConnection();
        _clt.setHostName(prp.getItem(_HOSTN));
        // A missing or non-numeric HOSTP throws NumberFormatException here, which stops main's
        // setup and reaches its catch.
        _clt.setHostPort(Integer.parseInt(prp.getItem(_HOSTP)));
        _clt.setApplName("sibs.deswin.prt.PrtSrvGateway");
        _clt.setParameter("PRTSES",_prp.getItem(_SESID));
        _clt.setLogStream(_log);
        _clt.setDebug(2);
        _clt.connect(this,5000L);
    }

    public void run() {
        String _thdName = Thread.currentThread().getName();
        _log.info("running:"+_thdName);
        long cntPooling = 0;
        ByteBuffer bb = new ByteBuffer();
        // The thread runs only while the socket reports connected; after a disconnect it ends, and
        // only a new connect event starts another one.
        while( _sio.isConnected() ) {
            try {
                // Logs a heartbeat every 60 iterations; with an empty queue each peek waits 500
                // ms, so it logs about every 30 seconds.
                if( 0 == (++cntPooling)%60 ) {
                    _log.info("running:"+_thdName+":loop:READDQ");
                }
                // the entry is only removed from the queue after it was forwarded
                DataQueueEntry dqe = _qrdr.peek(500);
                if( null != dqe ) {
                    byte[] bsrc = dqe.getData();                
                    // The payload is copied into the ByteBuffer's backing array at its own offset,
                    // so the socket write sends exactly these bytes.
                    byte[] bdst = bb.getBuffer(bsrc.length);
                    System.arraycopy(bsrc,0,bdst,bb.getOffset(),bsrc.length);
                    _sio.write(bb);
                    // If the socket write throws, this read is skipped and the same entry is
                    // peeked and sent again on the next pass.
                    _qrdr.read();
                }
            } catch(Exception e) {
                _log.info("run:"+e);
            }
        }
        _log.info("End:running:"+_thdName);
    }

    public void dspMessage(SocketIO conn, ByteBuffer bb) {
        try {
            // Only the window from the offset for the given length is payload, so it is copied out
            // before the queue write.
            byte[] bdst = new byte[bb.getLength()];
            System.arraycopy(bb.getBuffer(),bb.getOffset(),bdst,0,bdst.length);
            _qwrt.write(bdst);
        } catch(Exception e) {
            _log.info("Erro Escrita DQUEUE");
            e.printStackTrace();
        }
    }

    public void showConnectionStatus(PersConnection conn, SocketIO sio, int pevt) {
        _sio = sio;
        _log.info("PrtServer:ConnectionStatus:"+_sio.isConnected());
        // Any status event refreshes _sio, but only a connect event starts a forwarding thread.
        if( PCON_CONNECT == pevt ) {
            Thread _thd = new Thread(this,_prp.getItem(_SESID));
            _thd.start();
        }
    }

    public static void main( String[] args ) {
        PropertyFile _lcf = null;
        Property     _prp = null;
        AS400 sys = new AS400();
        try {
            // args[0] is the property file path; without it the array access throws and main goes
            // straight to disconnecting.
            _lcf = new PropertyFile(new File(args[0]));
            _prp = (Property) _lcf.getProperty(_As400);
            sys.setSystemName(_prp.getItem(_As400System));
            String _val = _prp.getItem(_As400UserId);
            if( null != _val ) {
                sys.setUserId(_val);
            }
            _val = _prp.getItem(_As400Passwd);
            if( null != _val ) {
                sys.setPassword(_val);
            } 
            System.out.println("ConnectService:"+_As400+".DATAQUEUE");
            sys.connectService(AS400.DATAQUEUE);
            int i = 1;
            // Sections are read as PRTSES#1, PRTSES#2 and so on until the first number that is
            // absent, so with #1, #2 and #4 defined only #1 and #2 start.
            while( null != _prp ) {
                _prp = (Property) _lcf.getProperty("PRTSES#"+i);
                if( null != _prp ) {
                    PrtCliAS400 _clt = new PrtCliAS400(_prp);
                    _clt.connectDataQueues(sys);
                    _clt.connectPrtSession(_prp);
                }
                ++i;
            }
            // Keeps main alive for the session threads; the finally block runs only after an
            // exception.
            while( true ) {
                Thread.sleep(10000);
            }
        } catch(Exception e) {
            System.out.println(e.toString());
        } finally {
            System.out.println("DisConnectService:"+_As400+".DATAQUEUE");
            sys.disconnectService(AS400.DATAQUEUE);
        }
    }
}
