package sibs.deswin.lib.com;

import java.io.InterruptedIOException;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.io.ConnectionStatistics;
import sibs.deswin.lib.io.IReqContext;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStreamNull;

/**
 * Connect to some server, possibly more that one, and start a thread
 * for each connection, which shoul expect for messages at
 * <code>Consumer.dspMessage(SocketIO, ByteBuffer)</code> method.
 * A consumer is an object which is able to handle messages and then
 * to return responses.
 * The consumer may start new threads for processing, or simply
 * return the response to the waiting thread.
 */

public abstract class PersConnection implements Runnable {

   private IPersComConsumer consumer;

   private long waitTime = 0;

   private ConnectionStatistics pcstats = new ConnectionStatistics();

   private volatile boolean autoRetry = false;

   private volatile boolean doInnerLoop = false;

   /** Disconnect counter: threads started before a disconnect end. */
   private volatile int dscCount = 0, conDsc = 0;

   /** Socket timeout, in milliseconds. */
   protected int sockTimeout = 0;

   /** Number of bytes in message size field. */
   protected int sizeInLgt = 2;

   /** Running threads counter. */
   private int thdCount = 0;

   private boolean isThreaded = false;

   private static ILogStream defaultLog = new LogStreamNull();

   protected ILogStream log = defaultLog;

   protected int dbg = 0;

   private ISocketFactory socketFactory;

   /** Defines the log stream to be used. */
   public void setLogStream(ILogStream plog) {
      log = plog;
   }

   /** Defines the debug mode. */
   public void setDebug(int pdbg) {
      dbg = pdbg;
   }

   /**
    * Dispatch every received message to the consumer in a new thread.
    * Otherwise, messages are handled in the connection thread.
    */
   public void setThreaded() {
      isThreaded = true;
   }

   /**
    * Interval to wait before auto-reconnect.
    * Values below 1000 imply seconds.
    */
   public void setAutoRetryTime(long wait) {
      waitTime = wait;
      // e.g. 30 becomes 30000 ms and 1500 stays 1500 ms. Negative values stay negative, e.g. -1
      // becomes -1000.
      if (waitTime < 1000)
         waitTime *= 1000;
   }

   /**
    * Defines the socket timeout.
    * @param ptimeout value in milliseconds.
    */
   public void setSocketTimeout(int ptimeout) {
      sockTimeout = ptimeout;
   }

   /** Defines the number of bytes for size field. */
   public void setSizeInLength(int psizeInLgt) {
      sizeInLgt = psizeInLgt;
   }

   /**
    * Opens several connections.
    * @param pconsumer handler of the request.
    * @param pncon number of connections.
    * @param wait &lt; 0 - don't autoreconnect,<br>
    * 0 autoreconnect with increasing wait time<br>
    * &gt; 0 wait time for reconnect,
    */
   public void connectAll(IPersComConsumer pconsumer, int pncon, long wait) {
      for (int i = 0; i < pncon; i++)
         connect(pconsumer, wait);
   }

   public void connect(IPersComConsumer pconsumer) {
      connect(pconsumer, waitTime);
   }

   public void connect(IPersComConsumer pconsumer, long wait) {
      Thread thd;
      this.consumer = pconsumer;
      waitTime = wait;
      // Snapshot of the disconnect counter. A thread started now stops once disconnect increments
      // dscCount.
      conDsc = dscCount;
      thd = new Thread(this, "THD" + ++thdCount);
      thd.setDaemon(true);
      thd.start();
   }

   /**
    * Creates an SocketIO.
    * Please note that socketFactory methods call should be implemented.
    * @param psio SocketIO to be configured.
    * @return configured SocketIO.
    */
   public abstract SocketIO connect(SocketIO psio) throws Exception;

   public void run() {
      long wait = 0;
      int rptFactor = 1;
      IPersComConsumer thdConsumer = this.consumer;
      String thdName = Thread.currentThread().getName();
      if (log.isFlagActive(ILogStream.MSK_TRACEINFO))
         log(thdName + ":Strt:" + thdConsumer);

      // A negative wait disables reconnecting; zero and positive values keep it.
      autoRetry = (waitTime >= 0);
      int thdDsc = conDsc;
      // One SocketIO and ByteBuffer per thread, reused across every reconnect.
      SocketIO sio = new SocketIO();
      sio.setConnectionStats(pcstats);
      sio.setSizeInLength(sizeInLgt);
      ByteBuffer bb = new ByteBuffer();
      IReqContext irq = bb.getReqCtx();

      log.setDebug(dbg);

      do {
         try {
            // wait starts at 0, so the first pass connects without sleeping.
            if (wait > 0) //it may be user defined
            {
               Thread.sleep(wait);
            }
            else {
               wait = waitTime; //assure the user value is set
               if (0 == wait) {
                  //2-4-8-16-32-64-1-2... seconds
                  rptFactor *= 2;
                  if (64 < rptFactor) rptFactor = 1;
                  wait = rptFactor * 1000L;//milliseconds
               }
            }

            // Checked after the sleep so a disconnect during the pause stops the thread before it
            // reconnects.
            if (thdDsc != dscCount) break;
            if (log.isFlagActive(ILogStream.MSK_TRACEINFO))
               log(thdName + ":Connecting:" + thdConsumer);
            sio = connect(sio);
            sio.setConsumer(thdConsumer);

            //Reset the request context for the new connection.
            irq.recycle();
            // irq belongs to the reused buffer; recycling clears the previous connection's
            // context.
            irq.setConnID(sio.getConnID());
            irq.setPartnerID(IReqContext.PARTNER_TERMINAL);
            irq.setLogStream(log);

            thdConsumer.showConnectionStatus(this, sio, IPersComConsumer.PCON_CONNECT);

            // disconnect clears doInnerLoop to end reading. Any other exception leaves the loop
            // through the outer catch, which closes the socket.
            for (doInnerLoop = true; doInnerLoop; ) try {
               sio.read(bb);
               // Re-read after each message, since the SocketIO's consumer may be changed.
               thdConsumer = (IPersComConsumer) sio.getConsumer();
               // Here the consumer must finish with bb before returning, because the next read
               // reuses it.
               if (isThreaded == false) {
                  thdConsumer.dspMessage(sio, bb);
               }
               else
                  new ComConsumerAdapter(thdConsumer).dspMessage(sio, bb);
            }
            catch (InterruptedIOException iie) {
               // A read timeout keeps the connection open; it is only counted and reported.
               pcstats.incTimeout(1);
               thdConsumer.showConnectionStatus(this, sio, IPersComConsumer.PCON_TIMEOUT);
            }
         }
         catch (Throwable e) {
            if (log.isFlagActive(ILogStream.MSK_TRACEINFO))
               log.erro(irq.getLogToken("E", IReqContext.PARTNER_APL), e.toString());
         }
         finally {
            sio.close();
            thdConsumer.showConnectionStatus(this, sio, IPersComConsumer.PCON_DISCNCT);
         }
         // Later passes start again with the consumer given to connect.
         thdConsumer = consumer;
      } while (autoRetry && thdDsc == dscCount);

      if (log.isFlagActive(ILogStream.MSK_TRACEINFO)) log(thdName + ":Stop:" + consumer);
      thdCount--;

   }

   /** Number of running threads. */
   public int getThdCount() {
      return thdCount;
   }

   /**
    * Close connection to client, thread should shut down after run() return.
    */
   public void disconnect() {
      autoRetry = false;
      // Every thread started before this increment stops at its next check.
      dscCount++;
      waitTime = 0;
      doInnerLoop = false;
   }

   protected void log(String _str) {
      if (null != log) log.info(_str);
   }

   public ConnectionStatistics getConnectionStats() {
      return pcstats;
   }

   protected ISocketFactory getSocketFactory() {
      // Created on first use when no factory was set.
      if (null == socketFactory) {
         socketFactory = new PersSocketFactory();
      }
      return socketFactory;
   }

   /**
    * Defines the connection socket factory.
    */
   public void setSocketFactory(ISocketFactory psocketFactory) {
      socketFactory = psocketFactory;
   }

}
