/*
 * Runs a half-duplex exchange of DLE-framed messages. initState sets up receiving, recvMessage
 * parses a frame or an ACK/NAK, sendMessage frames a reply, and finalState ends the session. After
 * each call, getPtcControl gives the one control byte to send, or null. state, the retry count and
 * the last sent frame are shared between calls, and the third consecutive failure throws.
 */
package sibs.deswin.lib.com;

import sibs.deswin.lib.io.ByteBuffer;

public class PtcAsyncUtil{
  private final static byte STX=(byte)0x02;
  private final static byte ETX=(byte)0x03;
  private final static byte EOT=(byte)0x04;
  private final static byte ENQ=(byte)0x05;
  private final static byte ACK=(byte)0x06;
  private final static byte NAK=(byte)0x15;
  private final static byte DLE=(byte)0x10;

  private final static int RECV_DTA=1;
  private final static int SEND_DTA=2;
  private final static int RECV_ACK=3;

  private int state=0;
  private int count=0; // retry counter

  /**
   * Only index 2 is ever written; a zero there means no control byte is sent.
   */
  private byte[] ptcControl=null;
  private int sndMsgLength=0;
  private ByteBuffer sndMsg=null;

  private byte pENQ=ENQ;
  private byte pEOT=EOT;
  private byte pACK=ACK;

  public PtcAsyncUtil(){
    ptcControl=new byte[3];
  }

  /**
   * Setting a control byte to 0 suppresses it, because getPtcControl returns null for 0.
   */
  public final void nullENQ(){
    pENQ=0;
  }

  public final void nullEOT(){
    pEOT=0;
  }

  public final void nullACK(){
    pACK=0;
  }

  public final byte[] initState(){
    state=RECV_DTA;
    count=0;
    ptcControl[2]=pENQ;
    return ptcControl;
  }

  /**
   * A timeout while awaiting data re-sends ENQ twice; the third timeout, or a timeout in any other
   * state, throws.
   */
  public final byte[] timeoutState()throws Exception{
    if(RECV_DTA==state){
      if(++count>2) throw new Exception(); // unloading upstream
      ptcControl[2]=pENQ;
    }else{
      throw new Exception(); // retry time out or garbage
    }
    return ptcControl;
  }

  public final byte[] finalState(){
    ptcControl[2]=pEOT;
    return ptcControl;
  }

  /**
   * After framing, the state waits for ACK/NAK with no control byte pending, and sndMsg keeps the
   * frame for a possible resend.
   */
  public final ByteBuffer sendMessage(ByteBuffer bb){
    // bb: input and output
    sndMsgLength=putMessage(bb);
    sndMsg=bb;
    state=RECV_ACK;
    count=0;
    ptcControl[2]=0;
    return bb;
  }

  public final ByteBuffer recvMessage(ByteBuffer bb)throws Exception{
    // bb: input and output
    byte[] buffer;
    int ofs;

    if(RECV_DTA==state){
      // we are expecting an answer
      if(0==getMessage(bb,true)){
        // non-well-formed message received
        if(EOT==bb.getBuffer()[bb.getOffset()]){
          throw new TerminalEOTException(); // unloading downstream
        }
        if(++count>2) throw new Exception(); // unloading upstream
        ptcControl[2]=NAK;
        return null;
      }else{
        // message well formed
        ptcControl[2]=pACK;
        state=SEND_DTA;
        count=0;
        return bb;
      }
    }else if(RECV_ACK==state){
      // we are expecting an acknowledge
      buffer=bb.getBuffer();
      ofs=bb.getOffset();
      if(ACK==buffer[ofs]){
        // message sent successfully, did the peer end the session ?
        if(EOT==buffer[ofs+1]){
          throw new TerminalEOTException(); // unloading downstream
        }
        state=RECV_DTA;
        count=0;
        return null;
      }
      if(NAK==buffer[ofs]){
        if(++count>2) throw new Exception(); // unloading upstream
        // The first byte is restored to DLE and the length is reset, in case reading the NAK into
        // this same buffer overwrote them.
        bb=sndMsg; // what was sent: the read buffer only when exec answered in place
        bb.getBuffer()[bb.getOffset()]=DLE;
        bb.setLength(sndMsgLength);
        return bb;
      }
    }
    throw new Exception();
  }

  /**
   * The frame is DLE STX, the data with each DLE doubled, then DLE ETX and the LRC. The LRC is the
   * XOR of the data, where a doubled DLE cancels out, further XORed with ETX and DLE. For data 41
   * 10, olgt is 8, the LRC is 0x41^0x03^0x10 = 0x52, and the frame is 10 02 41 10 10 10 03 52. It
   * is written backwards from the end so that in-place growth never overwrites unread input.
   */
  public static final int putMessage(ByteBuffer bb){
    byte[] xbuf=bb.getBuffer();
    int iofs=bb.getOffset();
    int ilgt=bb.getLength();
    int olgt=ilgt+5;
    int lrc=0,i,ndx,c=0;

    ndx=iofs;
    for(i=0;i<ilgt;i++){
      c=xbuf[ndx++]&0xff;
      lrc^=c;
      if(DLE==c){
        olgt++;
        // second (DLE) used in lrc calculation
        lrc^=c;
      }
    }
    lrc^=ETX^DLE; // DLE(10),ETX(03)

    byte[] obuf=bb.getBuffer(olgt);
    int oofs=iofs;
    ndx=oofs+olgt;
    obuf[--ndx]=(byte)lrc;
    obuf[--ndx]=ETX;
    obuf[--ndx]=DLE;

    i=iofs+ilgt;
    while(i>iofs){
      c=(xbuf[--i]&0xff);
      obuf[--ndx]=(byte)c;
      if(DLE==c)obuf[--ndx]=(byte)c;
    }

    obuf[--ndx]=STX;
    obuf[--ndx]=DLE;

    bb.setLength(olgt);
    return olgt;
  }

  /**
   * Finds DLE STX, then scans back for DLE ETX; aux counts the bytes from that DLE to the end, so
   * it is 3 with an LRC and 2 without. The data is unstuffed in place at the offset while each
   * byte is XORed into the LRC. For the frame 10 02 41 10 10 10 03 52, lrc starts at 0x52^0x13 =
   * 0x41, ends at 0 and gives length 2. A missing trailer, a required but absent LRC, or an LRC
   * mismatch gives length 0.
   */
  public static final int getMessage(ByteBuffer bb,boolean bHaveLRC){
    byte[] xbuf=bb.getBuffer();
    int lgt=bb.getLength();
    int iofs=bb.getOffset();
    int oofs=iofs;
    int aux=iofs;

    int ndxStart=0, ndxEnd=0;
    for(int i=0;i<lgt;i++){
      if(DLE==xbuf[aux++]&&STX==xbuf[aux]){
        ndxStart=aux+1;
        ndxEnd=iofs+lgt-1;
        break;
      }
    }
    aux=0;
    int c,lrc=0;
    while(ndxEnd>ndxStart){
      c=xbuf[ndxEnd--]&0xff;
      if(ETX==c&&DLE==xbuf[ndxEnd]){
        aux=iofs+lgt-ndxEnd;
        if(aux>2){
          lrc^=(DLE^ETX);
        }
        break;
      }
      lrc=c;
    }
    if(aux<2||(bHaveLRC&&2==aux)){
      bb.setLength(0);
      return 0;
    }

    int lstc=0;
    while(ndxStart<ndxEnd){
      c=xbuf[ndxStart++]&0xff;
      if(DLE==c){
        if(c==lstc){
          xbuf[oofs++]=(byte)c;
          lstc=0;
        }else{
          lstc=c;
        }
      }else{
        xbuf[oofs++]=(byte)c;
      }
      lrc^=c;
    }
    lgt=oofs-iofs;
    if(aux>2&&0!=lrc) lgt=0;
    bb.setLength(lgt);
    return lgt;
  }

  public final byte[] getPtcControl(){
    if(ptcControl[2]==0) return null;
    return ptcControl;
  }
}
