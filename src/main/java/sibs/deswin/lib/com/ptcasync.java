package sibs.deswin.lib.com;

import java.io.ByteArrayInputStream;

/**
 * Implements a Byte Oriented Protocol on top of a Serial and nonblocking commio.
 *     <P>
 *     Methos:
 *     <P>
 *     <ul>
 *     <li> Constructor ptcasync(<b>commio</b> <em>in_commio</em>)
 *     <li> read(<b>byte</b> [] <em>buffer</em>) a string read
 *     <li> write(<b>String</b> <em>str</em>) a string write
 *     </ul>
 *    <P>
 *     Attributes:<br>
 *     Several flags should be set in beforehand:<br>
 * <UL>
 *      <LI>public boolean <b>ptc8</b>; True  if 8 bes protocol
 *      <LI>public boolean <b>CtrlFluxo</b>; True if using ACK-NAK
 *      <LI>public int AckTimout; ACK/NAK timeout (default 10)
 *      <LI>public int MsgTimout; incoming message timeout (default 10)
 * </UL>
 */

public class ptcasync {

  /**
   * Constants
   */
  public final int STX  =  2;
  public final int ETX  =  3;
  public final int DLE  = 16;
  public final int ACK  = 6; //0x0006
  public final int NAK  = 21; //0x0015
  /**
   * Properties
   */
  /**
   * ptc8 True (Default) if working with 8 bits character protocol
   */
  public boolean ptc8;
  /**
   * CtrlFluxo True (Default) if using ACK/NAK flow control
   */
  public boolean CtrlFluxo;
  /**
   * AckTimout Timeout (default 10) for ACK/NAK Control Flux
   */
  public int AckTimout;
  /**
   * MsgTimout Timeout (default 10) for incoming chars
   */
  public int MsgTimout;

  private commio ser;
  /**
   * Constructor based on commio object.
   */
  public ptcasync(commio in_ser) {
    ser = in_ser;
    ptc8 = true;
    CtrlFluxo = true;
    AckTimout = 10;
    MsgTimout = 10;
  }
  /**
   * Method implemented to define the Msg Timeout parm before read
   * @param timout the message timeout
   */
  public final void setMsgTimout(int timout) {
	  MsgTimout=timout;
  }
  /**
   * Method implemented to put a string in ptc Format.
   * @param String with Data to send
   * @return char [] with data in ptc format
   */
  private char [] Envelopa (String msg) {
    // Frame layout is [DLE] STX data [DLE] ETX LRC, with each DLE in the data doubled. "AB" in
    // 8-bit mode gives 7 chars: DLE STX A B DLE ETX LRC.
    int slgt = msg.length();
    int lrc=0;
    int lgt = slgt+3;
    int c;
    int i=0;
    int j;
    if (ptc8) lgt+=2;
    /* find how many DLE chars need be included */
    while ((i=msg.indexOf(DLE,i))!=-1) {lgt++;i++;}
    char chr []=new char [lgt];
    /* fill the envelope */
    int o = 0;
    if (ptc8) chr[o++]=DLE;
    chr[o++]=STX;
    for (j=0,c=0;j < slgt;j++) {
      c = (int) msg.charAt(j) ;
      chr[o++]=(char) c ;
      // The LRC is the XOR of every char after STX up to and including ETX. A doubled DLE cancels
      // itself.
      lrc ^= c ;
      if (c==DLE) {chr[o++]=(char)c;lrc ^= c ;}
    }
    if (ptc8) {lrc ^= DLE ;chr[o++]=DLE;}
    lrc ^= ETX ;
    chr[o++]=ETX;
    chr[o++]=(char)lrc;
    return chr;
  }
  /**
   * Method implemented to write a trasmitance phrase to the line.
   * @param String in with data to send
   * @return numbr bytes written.
   */
   public int write(String msg) throws Exception {
   int i=0;
    int qnt=0;
    int ack=0;
    // Sends up to 3 times until ACK arrives. A NAK or other reply resends, a read timeout (-1)
    // throws at once, and 3 failures return 0. Without flow control, one send counts as
    // acknowledged.
    while ((i++ < 3) && (ack != ACK)) {   /* Max Tries = 3 */
      qnt = ser.write(toByteArray(Envelopa(msg)));
      if (CtrlFluxo) {
		ser.setReadTimeout(AckTimout, 100);
	    if ((ack=ser.read()) != ACK) {
	      qnt=0;
    		    if (ack == -1) { /* on Timeout reads returns (-1) */
    			  i+=3;
    			  throw new TimeoutException("PtcAsync:Timeout");
    	 		}
    	 	}
      }
      else ack=ACK;
    }
    return qnt;
  }
  /**
   * Method implemented to Validate ptcLrc format
   * @param buf byte [] - Start of the buffer
   * @param  lgt int - length of the buffer also end of buffer
   * @return txt data within ptc Format
   */
  private String ValidaLrc(byte [] buf,int lgt) {
    int lrc=0;
    int indxStx = -1;
    int indxEtx = -1;
    int cntrDle = 0;
    int c=0;
    boolean dlestx=false;
    StringBuffer sbf=null;
    ByteArrayInputStream bis = new ByteArrayInputStream(buf,0,lgt);
    // All bytes after the first STX are XORed, the LRC byte included, so a good frame leaves 0.
    // DLEs before STX are skipped.
    for (int j=0;j < lgt;j++) {
    	switch ((c = bis.read())) {
    		case STX:
    			if (indxStx < 0) {
    				indxStx = j;
    				lrc = 0;
    				if (cntrDle > 0)
    				   dlestx = true;
    			}
    			else
    				lrc ^= c ;
    			break;
    		case ETX:
    			// An ETX in the last position is not taken as the end marker, because the LRC byte
    			// must follow it.
    			if ((lgt-j) > 1)
    				indxEtx = j;
    			lrc ^= c ;
    			break;
    		case DLE:
    			cntrDle++;
    			/* discard dle ascci char before STX */
    			if (indxStx != -1)
    				lrc ^= c ;
    			break;
    		default:
    			lrc ^= c ;
    	}
    }
    // A frame lacking STX or ETX, or with a nonzero LRC, leaves sbf null and the method throws.
    // read() treats that as a bad frame and replies NAK.
    if ((indxStx!=-1) && (indxEtx!=-1) && (lrc==0)) {
	    bis.reset();
	    indxStx++;
	    bis.skip(indxStx);
	    // In DLE mode the DLE before ETX is excluded, and each doubled DLE collapses to one char.
	    if (dlestx) indxEtx--;
	    sbf = new StringBuffer(lgt);
	    while (indxStx < indxEtx) {
	    	c = bis.read();
	    	if ((c == DLE) && dlestx) {
	    		c = bis.read();
	    		indxStx++;
	    	}
	    	sbf.append((char)c);
	    	indxStx++;
	    }
    }
    return (sbf.toString());
  }
  /**
   * Method implemented to read data.
   * @return a string with data.
   */
  public String read( byte [] buf) throws Exception {
    int i=0;
    String res=null;
    int qnt=0;
	ser.setReadTimeout(MsgTimout, 200);
    // Up to 3 attempts. An empty read throws TimeoutException, and three bad frames return null.
    while (i++ < 3) {
    	qnt = ser.read(buf);
    	if (qnt <= 0)
    		throw new TimeoutException("Timeout Reading!");
      	try {
      		res = ValidaLrc(buf,qnt);
            if (CtrlFluxo) ser.write(ACK);
          return res;
      	} catch (Exception e) {
      		if (CtrlFluxo) ser.write(NAK);
      	}
    }
    return null;
  }
  public static byte[] toByteArray(char[] ch) {
  	int len = ch.length;
  	byte[] by = new byte[len];
  	for (int i=0;i<len;i++) {
  		// Each char keeps only its low 8 bits. For example, 200 becomes byte -56, which is 0xC8.
  		int j = ch[i]%256;
		if (j > 127)
	  		by[i] = (byte)(-256+j);
	  	else
	  		by[i] = (byte)j;
  	}
  	return by;
  }
}
