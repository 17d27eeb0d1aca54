/*
 * Serial32 drives a serial port through native functions. open asks openComm for an integer
 * handle, and every later call passes that handle to the native layer, so open must come before
 * timeouts, line parameters, reads or writes. A handle of -1 means no port is open. When the debug
 * level is nonzero, each read and write logs its bytes through StrUtil.debug.
 */
package sibs.deswin.lib.com;

import sibs.deswin.lib.strutil.StrUtil;

public class Serial32 implements commio{

   // Used to load the 'native' code. 
  static{
    try{
      System.loadLibrary("Serial32");
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * -1 marks the closed state; isOpen and close both test against it.
   */
  public int hdl = -1;
  private int _dbg=0;

  private void debugMsg(String tipo,byte[] buf,int lgt){
    StrUtil.debug(tipo,new String(buf,0,lgt));
  }

  public void setDebug(int dbg){
     _dbg=dbg;
  }



  public boolean open(int port){
    // Closing first releases the old handle before it is overwritten.
    if(isOpen()) close();
    hdl=openComm(port);
    return isOpen();
  }

  public boolean isOpen(){return -1!=hdl;}

  public void close(){
    if(isOpen()){
      close(hdl);
      hdl=-1;
    }
  }

  public int readtimeout, readinterval;
  public void setReadTimeout(int total, int interval){
    // The total is scaled by 1000 before it reaches the native layer, so 5 becomes 5000.
    readtimeout=total*1000;
    readinterval=interval;
    setReadCommTimeouts(hdl, readtimeout, readinterval);
  }

  public void setCommParameters(int baud, char pard, int dbit, int sbit){
    setup(hdl, baud, pard, dbit, sbit);
  }

  public int write(int chr){
    byte[] buf=new byte[1];
    buf[0]=(byte)chr;
    return write(buf);
  }

  public int write(String str){
    return write(str.getBytes());
  }

  public int write(byte[] buf){
    int lgt=buf.length;
    int nwr=write(hdl, buf, lgt);
    if(_dbg!=0) debugMsg("W",buf,lgt);
    return nwr;
  }

  public int read(){
    byte[] buf=new byte[1];
    buf[0] = -1;
    // The interval is set to 1 just for this one-byte read, then the stored values are restored.
    setReadCommTimeouts(hdl, readtimeout, 1);
    int lgt=read(buf);
    setReadCommTimeouts(hdl, readtimeout, readinterval);
    if(lgt<1) return -1;
    // Masking turns a signed byte into 0 to 255, so only a failed read returns -1.
    return buf[0]&0xFF;
  }

  public int read(byte[] buf){
    int lgt=read(hdl, buf, buf.length);
    if(_dbg!=0) debugMsg("R",buf,lgt);
    return lgt;
  }

  // native
  private native int read(int handle, byte[] buffer, int length );
  private native int write(int handle, byte[] buffer, int length );
  public native int openComm(int port);
  public native void close(int handle);
  public native void setup(int handle, int baud, int parity, int dataBits, int stopBits);
  public native void setReadCommTimeouts(int handle, int total, int interval);
  public native int open( byte[] name, int mode );
}
