package sibs.deswin.lib.io;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * It saves the buffer length in the first two bytes.
 * It contains methods to read and write from and to I/O Streams considering the
 * buffer length also
 * Note:
 * None methods in this class are synchronized.
 *
 **/
public final class ByteBuffer implements Serializable{

    /**
     * Every read and write reports this buffer to the context through debug.
     */
    private volatile IReqContext reqCtx = new ReqContextInfo();
    private byte[] buffer;
    private int size, ofs, lgt;
    private int nioReadBytes;

    public ByteBuffer(){
        this(0x02);
    }

    public ByteBuffer(final int plgt){
        getBuffer(plgt);
    }

    /**
     * Returns the internal byte buffer allocating its size to plgt.
     * If the size is bigger than the requested value then no allocation is done.
     * Otherwise the buffer will be set with a new bigger size and the array will
     * be filled with bytes from the old array.
     *
     * @param plgt The requested length
     *
     * @return The internal byte array. It may have bigger size.
     **/
    public final byte[] getBuffer(final int plgt){
        // Bytes 0-1 hold the length prefix, so the payload always starts at index 2.
        ofs = 2;
        final int xlgt = plgt + ofs;
        // The array only grows, and old content is copied over. The default constructor allocates
        // 4 bytes: 2 for the prefix and 2 for the payload.
        if(xlgt > size){
            final byte[] auxbuf = new byte[xlgt];
            if(null != buffer)System.arraycopy(buffer, 0, auxbuf, 0, size);
            buffer = auxbuf;
            size = xlgt;
        }
        lgt = plgt;
        return buffer;
    }

    public final byte[] getBuffer(){
        return buffer;
    }

    public final int getOffset(){
    	return ofs;
    }

    public final void setLength(final int plgt){
        lgt = plgt;
    }

    public final int getLength(){
    	return lgt;
    }

    /**
     * Zeroes the whole array, prefix included. The allocated size is kept.
     */
    public final void recycle(){
        lgt = 0;
        int i;
        final byte[] lbuffer = buffer;
        for(i=size; i>0;){
        	lbuffer[--i] = 0;
        }
    }

    public final void setBytes(final byte[] pb, final int pofs, final int plgt){
       getBuffer(plgt);
       System.arraycopy(pb, pofs, buffer, ofs, plgt);
    }

    public final void setString(final String str){
        getBuffer(str.length());
        // Each char is stored as its low eight bits.
        str.getBytes(0, lgt, buffer, ofs);
    }

    public final String toString(){
        // The 0 is the high byte of every char, so each byte maps to one char in 0-255.
        return new String(buffer, 0, ofs, lgt);
    }

    /**
     * Writes the byte array length in the first two bytes and then the array
     * content.
     *
     * @param os An OutputStream to write to.
     *        sizeOfLgt
     *           >=0 The size of the length is added to the byte buffer
     *           <0  The length is not calculated
     *
     *
     **/
    public final void writeTo(final OutputStream os, final int sizeOfLgt)
    throws Exception{
        // The prefix is lgt + sizeOfLgt, stored big-endian in two bytes. For example, lgt 300 with
        // sizeOfLgt 2 gives 302, written as 0x01,0x2E. Only the low 16 bits fit.
        int ilgt = lgt;
        if(sizeOfLgt>=0){
	        ilgt+=sizeOfLgt;
	        buffer[0] = (byte)((ilgt >>> 8) & 0xFF);
	        buffer[1] = (byte)((ilgt >>> 0) & 0xFF);
	        ilgt = lgt + 2;
	        os.write(buffer, 0, ilgt);
        } else {
            // A negative sizeOfLgt sends the payload with no prefix.
            os.write(buffer, ofs, lgt);
        }
        os.flush();
        debug(IReqContext.WRITE);
    }

    /**
     * Reads the byte array length in the first two bytes and then the array
     * content.
     * @param is The input stream
     * @param sizeOfLgt
     *           >=0 The size of the length is discounted in the byte buffer
     *           <0  The length is not calculated
     * @return The number of bytes read.
     *
     **/
    public final int readFrom(final InputStream is, final int sizeOfLgt)
    throws Exception{
        int n=0;
        // Without framing, it blocks for the first byte and then takes whatever is available,
        // growing the array as needed.
        if(sizeOfLgt < 0){
          int aux = is.read();
          if(aux == -1)throw new EOFException();
          buffer[ofs] = (byte)aux;
          ++n;
          int avl;
          while((avl = is.available()) > 0){
              final int needed = ofs + n + avl+1;
              if(size < needed) {
                  final byte[] oldbuf = buffer;
                  aux = size;
                  // getBuffer also resets lgt, which is set again after reading.
                  getBuffer(needed);
                  System.arraycopy(oldbuf, 0, buffer, 0, aux);
              }
              avl = is.read(buffer, ofs+n, avl);
              n+=avl;
              // Checks the two bytes before the last one read. When they are 16 then 3, the wait
              // below is skipped.
              aux = ofs+n-2;
              if(3 == buffer[aux] && 16 == buffer[aux-1])continue;
              // Otherwise it polls up to 49 times at 20 ms, about 980 ms. Reading ends when
              // nothing arrives in that time.
              for(aux = 1; aux<50 && 0 == is.available(); aux++)Thread.sleep(20);
          }
        }else{
            // The two-byte big-endian prefix minus sizeOfLgt is the payload length. For example,
            // 0x01,0x2E with sizeOfLgt 2 gives 300.
            if(-1 == is.read(buffer, 0, 1) || -1 == is.read(buffer, 1, 1))throw new EOFException();
            final int ilgt = ((0x000000FF & (int)buffer[0])<<8) +
                             ((0x000000FF & (int)buffer[1])<<0) - sizeOfLgt;
            getBuffer(ilgt);
            int count;
            // Loops until the full payload arrives. A stream that ends early throws EOFException.
            while(n < ilgt){
                count = is.read(buffer, ofs+n, ilgt-n);
                if(count < 0)throw new EOFException();
                n+=count;
            }
        }
        lgt = n;
        debug(IReqContext.READ);
        return lgt;
    }

    public void debug(final int opr){
        reqCtx.debug(this, opr);
        reqCtx.trace(this, opr);
    }

    public IReqContext getReqCtx(){
        return reqCtx;
    }

    public void setReqCtx(final IReqContext preqCtx){
        reqCtx = preqCtx;
    }
    
    /**
     * Calculates the length of the buffer with a given size of length field.
     * @param sizeOfLgt
     * @return The encoded length.
     */
    public final int getEncondedLength(final int sizeOfLgt) {
        // Decodes the stored prefix the same way readFrom does.
        return ((0x000000FF & (int)buffer[0])<<8) +
        ((0x000000FF & (int)buffer[1])<<0) - sizeOfLgt;
    }
    
    public final int getNioReadBytes() {
        return nioReadBytes;
    }

    public final void setNioReadBytes(int nioReadBytes) {
        this.nioReadBytes = nioReadBytes;
    }

}
