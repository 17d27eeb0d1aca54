package sibs.deswin.lib.com;

import sibs.deswin.lib.io.ByteBuffer;

public class ComConsumerAdapter implements IComConsumer, Runnable {

   private IPersComConsumer consumer = null;

   private SocketIO sio = null;

   private ByteBuffer bb = null;

   public ComConsumerAdapter(IPersComConsumer pconsumer) { consumer = pconsumer; }

   public void dspMessage(SocketIO psio, ByteBuffer pbb) {
      sio = psio;
      bb = new ByteBuffer();
      int lgt = pbb.getLength();
      System.arraycopy(pbb.getBuffer(), pbb.getOffset(), bb.getBuffer(lgt), bb.getOffset(), lgt);
      bb.setLength(lgt);
      new Thread(this).start();
   }

   public void run() {
      consumer.dspMessage(sio, bb);
   }

}
