package sibs.deswin.lib.com;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.io.IExecInteraction;
import sibs.deswin.lib.io.IReqContext;
import sibs.deswin.lib.util.AscEbc;
import sibs.deswin.lib.util.EbcAscLatin2;
import sibs.deswin.lib.util.EbcAscWinLatin1;

/**
 * Receives an exec interaction request, translates the message to EBCDIC,
 * forwards the message for processing, translates the result back
 * to ASCII, and returns it.
 * There are three tables available: A normal one, a table
 * with additional Windows Latin1 symbol mappings, and another
 * with additional Latin2 mappings.
 */

public class EbcdicExecInteraction implements IExecInteraction {

   public static final int NORMAL_TABLE = 0;

   public static final int WINLATIN_TABLE = 1;

   public static final int LATIN2_TABLE = 2;

   private IExecInteraction iExecInteraction;

   private int conversionTable = NORMAL_TABLE;

   /**
    * Defines the processor that will handle the translated request.
    */
   public void setIExecInteraction(IExecInteraction pIExecInteraction) {
      // Must be set before exec, which calls it unconditionally.
      iExecInteraction = pIExecInteraction;
   }

   /**
    * Defines the conversion table to be used.
    * Default is <CODE>NORMAL_TABLE</CODE>.
    * This parameter should <I>only</I> be used if an unusual symbol exists.
    *
    * @see #NORMAL_TABLE
    * @see #WINLATIN_TABLE
    * @see #LATIN2_TABLE
    */
   public void setConversionTable(int pcvrTbl) {
      // Not validated; an unknown value behaves as WINLATIN_TABLE.
      conversionTable = pcvrTbl;
   }

   /**
    * Scenario: a message from an ASCII interface (inside) to an
    * EBCDIC interface (outside) is received.<br>
    * Several points are defined:
    * <br>
    * <code>[1]</code> debug the incoming message<br>
    * <code>[2]</code> convert the message to EBCDIC<br>
    * <code>[3]</code> pass the message for processing<br>
    * <code>[4]</code> convert the message to ASCII<br>
    * <code>[5]</code> debug the outgoing message<br>
    *
    * @return processed message
    */
   public ByteBuffer exec(ByteBuffer bb) throws Exception {
      bb.getReqCtx().setPartnerID(IReqContext.PARTNER_HOST);

      bb.debug(IReqContext.READ);
      // Converts in place over offset and length. Any value other than the three constants falls
      // back to the Windows Latin1 table, not the normal one.
      switch (conversionTable) {
         case NORMAL_TABLE:
            AscEbc.toEbc(bb.getBuffer(), bb.getOffset(), bb.getLength());
            break;
         case WINLATIN_TABLE:
            EbcAscWinLatin1.toEbc(bb.getBuffer(), bb.getOffset(), bb.getLength());
            break;
         case LATIN2_TABLE:
            EbcAscLatin2.toEbc(bb.getBuffer(), bb.getOffset(), bb.getLength());
            break;
         default:
            EbcAscWinLatin1.toEbc(bb.getBuffer(), bb.getOffset(), bb.getLength());
      }

      // The processor may return a different buffer. The reverse conversion applies to whatever it
      // returns.
      bb = iExecInteraction.exec(bb);

      // Must mirror the forward switch case for case, including the default, so bytes round-trip
      // with the same table.
      switch (conversionTable) {
         case NORMAL_TABLE:
            AscEbc.toAsc(bb.getBuffer(), bb.getOffset(), bb.getLength());
            break;
         case WINLATIN_TABLE:
            EbcAscWinLatin1.toAsc(bb.getBuffer(), bb.getOffset(), bb.getLength());
            break;
         case LATIN2_TABLE:
            EbcAscLatin2.toAsc(bb.getBuffer(), bb.getOffset(), bb.getLength());
            break;
         default:
            EbcAscWinLatin1.toAsc(bb.getBuffer(), bb.getOffset(), bb.getLength());
      }

      bb.debug(IReqContext.WRITE);

      return bb;
   }

}
