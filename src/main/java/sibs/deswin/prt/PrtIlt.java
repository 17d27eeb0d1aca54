/*
 * Models one logical channel whose state is kept in bufKeep: bytes 0 to 2 hold the session state,
 * traffic state and ILT count, while byte 12 holds the command, byte 13 the ILT number and bytes
 * 14 and 15 the sequence of the outgoing header. State setters persist the buffer through the
 * session's keep handle, and start reads it back. setNumIlt must run first because it allocates
 * bufKeep, and setPrtSession must run before any send or state call. An ILT is free while lgtKeep
 * is zero.
 */
package sibs.deswin.prt;

import sibs.deswin.lib.util.ILogStream;

/**
 * <p>Title: PrtIlt </p>
 * <p>
 * Description:
 * <pre>
 * A base de toda a implementacao do PRT
 * </pre>
 * </p>
 */
public abstract class PrtIlt implements IPrtConstantes
{
  /**
   * Set when each session command goes out, and the retry counter is cleared at the same time.
   */
  private long reqTimeStamp = 0;
  private int reqRetryCount = 0;
  protected byte[] bufKeep = null;
  /**
   * Computed by setNumIlt as (_MAXUSERMSG+12)*numIlt, so ILT 2 sits at 2*(_MAXUSERMSG+12); it is
   * reported by getIltOffs and in log lines.
   */
  private long iltOffs = 0;
  protected int lgtKeep = 0;
  protected ILogStream log = null;
  private int numIlt = 0;
  private int numSeq = 0;
  protected PrtSessao ses = null;
  protected java.lang.Object lockWriteClient = new java.lang.Object();
  /**
   * Logs the ILT number, offset, sequence and the given message sequence, then throws an exception
   * with the same text.
   */
  protected void generateException(String msg,int nseq) throws Exception
  {
    StringBuffer sbf = showIltInfo(msg);
    sbf.append(":Msg.Seq:");sbf.append(String.valueOf(nseq));
    String str = sbf.toString();
    log.erro(str);
    throw new Exception(str);
  }
  /**
   * Builds the header without advancing numSeq, splitting the sequence big-endian: 300 becomes 1
   * and 44.
   */
  protected int genHeader(int cmd)
  {
    int nsq = getNextSeq();
    bufKeep[12] = (byte) cmd;
    bufKeep[14] = (byte) (nsq / 256);
    bufKeep[15] = (byte) (nsq % 256);
    return nsq;
  }
  public final byte[] getBufKeep()
  {
    return bufKeep;
  }
  protected final int getEstadoSessao()
  {
    return bufKeep[0];
  }
  protected final int getEstadoTrafego()
  {
    return bufKeep[1];
  }
  protected final int getNumIlts()
  {
    return bufKeep[2];
  }
  protected final long getIltOffs()
  {
    return iltOffs;
  }
  public final int getLgtKeep()
  {
    return lgtKeep;
  }
  protected final ILogStream getLogStream()
  {
    return log;
  }
  /**
   * Wraps 65535 to 1, so 0 never appears after the first command; the value is committed only by
   * the send methods.
   */
  protected final int getNextSeq()
  {
    int nseq = numSeq + 1;
    if (nseq > 65535)
      nseq = 1;
    return nseq;
  }
  public String getSessionName()
  {
    return ses.getName();
  }
  public final int getNumIlt()
  {
    return numIlt;
  }
  public final int getNumSeq()
  {
    return numSeq;
  }
  public final long getReqTimeStamp()
  {
    return reqTimeStamp;
  }
  protected final long setReqTimeStamp()
  {
    reqTimeStamp = System.currentTimeMillis();
    reqRetryCount = 0;
    return reqTimeStamp;
  }
  public final int getReqRetryCount()
  {
    return reqRetryCount;
  }
  protected final void incReqRetryCount()
  {
    reqRetryCount++;
  }
  protected final void resReqRetryCount()
  {
    reqRetryCount = 0;
  }
  /**
   * Reads a big-endian 16-bit value, masking each byte to avoid sign extension: 0x01,0x2C gives
   * 300.
   */
  protected final int getNumSeq(byte[] buf, int ofs) throws Exception
  {
    ofs += _NDX_NUMSEQ;
    int i = (buf[ofs] & 0xFF) * 256;
    ofs++;
    return i + (buf[ofs] & 0xFF);
  }
  protected final int getOfstKeep()
  {
    return _OFS_KPM;
  }
  /**
   * Clears the length and sequence, then persists the emptied state.
   */
  protected final void init() throws Exception
  {
    lgtKeep = 0;
    numSeq = 0;
    ses.getKeepHandle().write(this);
  }
  protected  final void sendSessionCommand(int cmd) throws Exception
  {
    int nsq = genHeader(cmd);
    ses.writeRemoteMessage(bufKeep, _OFS_KPM, _NDX_HDRSZE);
    // numSeq is committed only after the write returns, so a failed write leaves it unchanged and
    // the next command reuses the same number.
    numSeq = nsq;
    setReqTimeStamp();
  }
  protected  final void sendSessionCommand(int cmd, byte[] aux) throws Exception
  {
    int nsq = genHeader(cmd);
    System.arraycopy(aux, 0, bufKeep, _OFS_KPM_PLUS_HDRSZE, aux.length);
    ses.writeRemoteMessage(bufKeep, _OFS_KPM, _NDX_HDRSZE + aux.length);
    numSeq = nsq;
    setReqTimeStamp();
  }
  /**
   * Echoes the received message and lowers its command byte by one to make the reply type; the
   * copy also overwrites the ILT number byte.
   */
  protected final void sendSessionResponse(byte[] buf, int ofs, int lgt) throws Exception
  {
    System.arraycopy(buf, ofs, bufKeep, _OFS_KPM, lgt);
    bufKeep[12]--;
    ses.writeRemoteMessage(bufKeep, _OFS_KPM, lgt);
  }
  protected final void sendSessionResponse(byte[] buf, int ofs, int lgt, byte[] aux) throws Exception
  {
    System.arraycopy(buf, ofs, bufKeep, _OFS_KPM, lgt);
    bufKeep[12]--;
    System.arraycopy(aux, 0, bufKeep, _OFS_KPM_PLUS_HDRSZE, aux.length);
    ses.writeRemoteMessage(bufKeep, _OFS_KPM, _NDX_HDRSZE + aux.length);
  }
  protected final void sendSessionResponse(byte[] buf, int ofs, int lgt, String aux) throws Exception
  {
    System.arraycopy(buf, ofs, bufKeep, _OFS_KPM, lgt);
    bufKeep[12]--;
    lgt = aux.length();
    // This String.getBytes overload keeps only the low byte of each char.
    aux.getBytes(0, lgt, bufKeep, _OFS_KPM_PLUS_HDRSZE);
    ses.writeRemoteMessage(bufKeep, _OFS_KPM, _NDX_HDRSZE + lgt);
  }
  protected final void setEstadoSessao(int estSes,int pnumilts) throws Exception
  {
    bufKeep[0] = (byte)estSes;
    bufKeep[2] = (byte)pnumilts;
    // A length of 3 makes the persisted record cover the three state bytes.
    lgtKeep = 3;
    ses.getKeepHandle().write(this);
  }
  protected final void setEstadoTrafego(int estTrp) throws Exception
  {
    bufKeep[1] = (byte) estTrp;
    lgtKeep = 3;
    ses.getKeepHandle().write(this);
  }
  protected final void setLgtKeep(int plgtKeep)
  {
    lgtKeep = plgtKeep;
  }
  protected final void setLogStream(ILogStream plog)
  {
    log = plog;
  }
  protected final void setNumIlt(int pnumIlt)
  {
    numIlt = pnumIlt;
    bufKeep = new byte[_MAXUSERMSG];
    // A new buffer starts with 0xFF as the command byte and the ILT number in byte 13.
    bufKeep[12] = (byte)0xFF;
    bufKeep[13] = (byte)numIlt;
    lgtKeep = 0;
    iltOffs = 	(_MAXUSERMSG+12)*numIlt;
  }
  protected final void setNumSeq(int pnumSeq)
  {
    numSeq = pnumSeq;
  }
  protected final void setPrtSession(PrtSessao pses)
  {
    ses = pses;
  }
  private final StringBuffer showIltInfo(String event)
  {
    StringBuffer sbf = new StringBuffer();
    sbf.append(event);
    sbf.append(":ILT:");
    sbf.append(String.valueOf(numIlt));

    sbf.append(":OFS:");
    sbf.append(String.valueOf(iltOffs));
    sbf.append(":SEQ:");
    sbf.append(String.valueOf(numSeq));
    return sbf;
  }
  /**
   * If reading the persisted state fails, a full-length record and then an empty one are written;
   * in every case, a non-zero length left afterwards counts as one retry.
   */
  protected  final void start() throws Exception
  {
    try
    {
      ses.getKeepHandle().read(this);
    }catch(Exception e)
     {
       lgtKeep = _MAXUSERMSG;
       ses.getKeepHandle().write(this);
       lgtKeep = 0;
       ses.getKeepHandle().write(this);
     }finally
     {
       if(lgtKeep > 0)
        incReqRetryCount();
       log.info(showIltInfo("START").toString());
     }
  }
  protected boolean isFree()
  {
    return (0 == lgtKeep); // FREE
  }
}
