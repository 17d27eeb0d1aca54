package sibs.deswin.lib.com;

import java.util.Vector;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.io.IExecInteraction;

/**
 * Client side persistent connection.<br>
 * If parameters were defined, they are sent as <code>key=value</code>
 * lines right after connecting, and an acknowledge is read
 * before handling messages over the wire.
 */

public class PersClientConnection extends PersConnection
   implements IExecInteraction {

   private SocketIO sio = null;

   /** SocketIO of each connection thread, closed by disconnect. */
   private Vector thdSios = new Vector();

   private String hstName = null;

   private int hstPort = 0;

   /**
    * Initial parameters, as <code>key=value</code> lines
    * (e.g. APL=appl_id).
    */
   private StringBuffer sbf = null;

   public void setHostName(String HostName) {
      this.hstName = HostName;
   }

   public void setHostPort(int HostPort) {
      this.hstPort = HostPort;
   }

   /** Defines an APL=ApplName. */
   public void setApplName(String ApplName) {
      setParameter("APL", ApplName);
   }

   /** Defines a parameter for the initial message. */
   public void setParameter(Object key, Object value) {
      if (null == sbf) sbf = new StringBuffer();
      sbf.append(key); sbf.append("="); sbf.append(value); sbf.append("\n");
   }

   public SocketIO connect(SocketIO siop) throws Exception {
      try {
         if (null == siop) {
            siop = new SocketIO();
            // Only a new SocketIO gets the size field length; a reused one keeps its own.
            siop.setSizeInLength(sizeInLgt);
         }
         else if (!thdSios.contains(siop)) thdSios.add(siop);
         siop.setLogStream(log);
         siop.setDebug(dbg);
         siop.setSocket(getSocketFactory().getSocket(hstName, hstPort));
         siop.setSocketTimeout(sockTimeout);

         //If parameter(s) were defined, we must send them before communication.
         if (null != sbf) {
            log("FrameAppl:" + sbf.toString().replace('\n', ';'));
            siop.write(sbf.toString());
            // The reply serves only as acknowledgement; its content is not checked.
            siop.read(); //Acknowledge
         }

         sio = siop;
         return siop;
      }
      catch (Exception e) {
         // Any failure closes the socket and rethrows with host and port appended. The original
         // exception type is lost.
         siop.close();
         throw new Exception(e.toString() + ":" + hstName + ":" + hstPort);
      }
   }

   public ByteBuffer exec(ByteBuffer bb) throws Exception {
      SocketIO lsio;
      lsio = connect((SocketIO) null);
      try {
         lsio.write(bb);
         // The response overwrites the request in the same buffer.
         lsio.read(bb);
      }
      finally {
         lsio.close();
      }
      return bb;
   }

   /**
    * Close connection to client, thread should shut down after run() return.
    */
   public void disconnect() {
      super.disconnect();
      // sio is null if never connected; the failure is ignored.
      try { sio.close(); }
      catch (Exception e) { }
      for (int i = 0; i < thdSios.size(); i++)
         ((SocketIO) thdSios.get(i)).close();
      thdSios.clear();
   }

}
