package sibs.deswin.lib.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Methods to pack/unpack messages for asynchronous communication.
 * <UL><LI><CODE>STX</CODE> = <CODE>'\u0002'</CODE>;
 *     <LI><CODE>ETX</CODE> = <CODE>'\u0003'</CODE>;
 *     <LI><CODE>DLE</CODE> = <CODE>'\u0010'</CODE>  - ASCII DLE
 * </UL>
 */

public class AsyncUtil {

   private static final byte STX = 2;

   private static final byte ETX = 3;

   private static final byte DLE = 16;

   /**
    * Packs a message as { DLE STX message DLE ETX LRC },
    * where every DLE inside the message is duplicated.
    * LRC = xor of all bytes written after STX.
    */
   public static byte[] asyncPutMessage(byte[] buf, int ofs, int lgt) {
      int c;
      ByteArrayInputStream bis =
         new ByteArrayInputStream(buf, ofs, lgt);
      ByteArrayOutputStream bos = new ByteArrayOutputStream(lgt + 5);
      int lrc = 0;
      bos.write(DLE); bos.write(STX);
      while (-1 != (c = bis.read())) {
         bos.write(c);
         if (DLE == c) {
            bos.write(DLE);
            lrc ^= c;
         }
         lrc ^= c;
      }
      bos.write(DLE); lrc ^= DLE;
      bos.write(ETX); lrc ^= ETX;
      bos.write(lrc);
      return bos.toByteArray();
   }

   /**
    * @param buf buffer containing the message.
    * @param ofs start offset of the message.
    * @param lgt length of the message, includes STX and ETX.
    * @return unpacked message.
    * Punctuation is not deleted, no LRC is checked,
    * single DLE followed by one of the control symbols is mapped to
    * control, duplicated DLE is mapped to DLE, duplicated DLE
    * after first ETX is OK (as in ETX{DLE}LRC), <BR>
    * single DLE is deleted (it may precede control -dependent on flag-,
    * or it may appear as end padding).
    */
   public static byte[] asyncGetMessage(byte[] buf, int ofs, int lgt) {
      int lrc = 0;
      int indxStx = -1, indxEtx = -1, c = 0, lstc = 0;
      ByteArrayInputStream bis =
         new ByteArrayInputStream(buf, ofs, lgt);
      ByteArrayOutputStream bos =
         new ByteArrayOutputStream(lgt);
      for (int j = 0; j < lgt; j++)
         switch (c = bis.read()) {
            case ETX :
               if ((lgt - j) <= 2)
                  indxEtx = j;
               else
                  if (indxEtx < 0)
                     bos.write(c);
               lrc ^= c;
               break;
            case STX :
               if (0 == ++indxStx)
                  lrc = 0;
               else {
                  lrc ^= c;
                  if (indxEtx == -1)
                     bos.write(c);
               }
               break;
            case DLE :
               if (indxStx != -1) {
                  lrc ^= c;
                  if (c == lstc) {
                     if (indxEtx == -1)
                        bos.write(c);
                     lstc = 0;
                  }
                  else
                     lstc = c;
               }
               break;
            default :
               lrc ^= c;
               if (indxEtx == -1)
                  bos.write(c);
               break;
         }
      return bos.toByteArray();
   }

   /**
    * Packs a message into <code>out</code> as { DLE STX message DLE ETX LRC },
    * where every DLE inside the message is duplicated.
    *
    * @return output length.
    */
   public static final int asyncPutMessage(
      char[] inp, int ofs, int lgt,
      char[] out) {

      int ndx = 0;
      int lrc = 0;
      int c = 0;
      out[ndx++] = (char) DLE;
      out[ndx++] = (char) STX;
      for (int i = 0; i < lgt; i++) {
         c = inp[ofs++] & 255;
         out[ndx++] = (char) c;
         if (DLE == c) {
            //escape DLE
            out[ndx++] = (char) c;
            lrc ^= c;
         }
         lrc ^= c;
      }
      //DLE, ETX
      out[ndx++] = (char) DLE; lrc ^= DLE;
      out[ndx++] = (char) ETX; lrc ^= ETX;
      out[ndx++] = (char) lrc;
      return ndx;
   }

   /**
    * @return number of chars written to <code>out</code>.
    */
   public static final int asyncGetMessage(
      char[] inp, int ofs, int lgt,
      char[] out) {

      int lrc = 0;
      int iStx = -1, iEtx = -1, c = 0, lstc = 0;
      int ndx = 0;
      for (int j = 0; j < lgt; j++)
         switch (c = (int) inp[ofs++] & 255) {
            case ETX :
               if ((lgt - j) <= 2)
                  iEtx = j;
               else
                  if (iEtx < 0)
                     out[ndx++] = (char) c;
               lrc ^= c;
               break;
            case STX :
               if (0 == ++iStx)
                  lrc = 0;
               else {
                  lrc ^= c;
                  if (iEtx == -1)
                     out[ndx++] = (char) c;
               }
               break;
            case DLE :
               if (iStx != -1) {
                  lrc ^= c;
                  if (c == lstc) {
                     if (iEtx == -1)
                        out[ndx++] = (char) c;
                     lstc = 0;
                  }
                  else
                     lstc = c;
               }
               break;
            default :
               lrc ^= c;
               if (iEtx < 0)
                  out[ndx++] = (char) c;
               break;
         }
      return ndx;
   }

}
