/*
 * Runs each received message through a persistent consumer on its own thread, by copying it into a
 * new adapter instance whose run forwards that copy.
 */
package sibs.deswin.lib.com;

import sibs.deswin.lib.io.ByteBuffer;

public class ComConsumerAdapter implements IComConsumer, Runnable {

   private IPersComConsumer consumer = null;

   private SocketIO sio = null;

   private ByteBuffer bb = null;

   public ComConsumerAdapter(IPersComConsumer pconsumer) { consumer = pconsumer; }

   public void dspMessage(SocketIO psio, ByteBuffer pbb) {
      ComConsumerAdapter cca = new ComConsumerAdapter(consumer); //each message has its own thread and fields
      cca.sio = psio;
      ByteBuffer bb = cca.bb = new ByteBuffer();
      int lgt = pbb.getLength();
      // Copying lets the caller reuse its buffer while the started thread still reads this one.
      System.arraycopy(pbb.getBuffer(), pbb.getOffset(), bb.getBuffer(lgt), bb.getOffset(), lgt);
      bb.setLength(lgt);
      new Thread(cca).start();
   }

   public void run() {
      consumer.dspMessage(sio, bb);
   }

}
