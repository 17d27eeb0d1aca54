/*
 * Converts between raw bytes and their hexadecimal text form, where each byte becomes two
 * uppercase digit characters. It also reads and writes unsigned big-endian integers in a byte
 * range; the field class uses it for its BCD and BIN modes.
 */
package sibs.deswin.lib.ddf;

public class DdFHexaUtil
{
  protected static final byte[] unpack(byte buf[], int ofs, int lgt)
  {
    // The output is twice the input length, with two digit characters per source byte.
    byte unpackdst[] = new byte[lgt * 2];
    unpackFrom(buf, ofs, unpackdst, 0, lgt);
    return unpackdst;
  }

  protected static final void unpackFrom(byte src[]
                                       , int sofs
                                       , byte dst[]
                                       , int dofs
                                       , int slgt)
  {
    char c;
    int hibyte = 0;

    while (slgt-- > 0)
    {
      c = (char) ((hibyte | (src[sofs++] & 0xff)));
      dst[dofs++] = (byte) forDigit(c >> 4);
      dst[dofs++] = (byte) forDigit(c & 0x0f);
    }
  }

  protected static final void packFrom(String str, byte dst[], int dofs, int dlgt)
  {
    int lgt = Math.min(str.length(), dlgt * 2);
    int ofs = 0;
    int end = dofs + dlgt;

    // Each pair of characters becomes one byte, e.g. "1A3" with dlgt 3 gives 0x1A from the pair.
    // The odd trailing '3' lands in the high nibble as 0x30, and the last byte is zeroed.
    for (int x = lgt / 2; x-- > 0;)
    {
      dst[dofs++] = (byte) (hexDigit(str.charAt(ofs++)) * 16 + hexDigit(str.charAt(ofs++)));
    }

    if ((lgt % 2) > 0)
    {
      dst[dofs++] = (byte) (hexDigit(str.charAt(ofs++)) * 16);
    }

    while (dofs < end) dst[dofs++] = 0;
  }

  protected static final void packFrom(byte src[]
                                     , int sofs
                                     , byte dst[]
                                     , int dofs
                                     , int dlgt)
  {
    // Reads 2*dlgt source characters, so the source must hold that many from sofs.
    while (dlgt-- > 0)
    {
      dst[dofs++] = (byte) (hexDigit((char) (src[sofs++])) * 16 + hexDigit((char) (src[sofs++])));
    }
  }

  protected static final void toHexa(StringBuffer sbf
                                   , byte buf[]
                                   , int ofs
                                   , int lgt)
  {
    char c;
    int hibyte = 0;

    sbf.append("0x");
    for (int i = 0; i < lgt; i++)
    {
      c = (char) ((hibyte | (buf[ofs++] & 0xff)));
      sbf.append(forDigit(c >> 4));
      sbf.append(forDigit(c & 0x0f));
    }
    sbf.append("");
  }

  public static final void setBinValue(int v, byte buf[], int ofs, int lgt)
  {
    int ndx = ofs + lgt;
    int fct = 0;
    // Writes from the last byte backwards, lowest byte last: v=258 with lgt 2 gives 0x01 0x02.
    // Bytes of v above lgt are dropped.
    while (ndx > ofs)
    {
      buf[--ndx] = (byte) (v >>> fct);
      fct += 8;
    }
  }

  public static final int getBinValue(byte buf[], int ofs, int lgt)
  {
    int ndx = ofs + lgt;
    int v = 0;
    int fct = 0;
    while (ndx > ofs)
    {
      // Bytes are masked to unsigned. With lgt 4, a first byte of 0x80 or more shifts into the
      // sign bit and yields a negative int.
      v += (buf[--ndx] & 255) << fct;
      fct += 8;
    }
    return v;
  }

  private static final char hexDigit(char digit)
  {
    // Letters a-f and A-F map to 10-15; anything else is taken by its offset from '0'.
    if (digit >= 'a') return (char) (digit - 'a' + 10);
    if (digit >= 'A') return (char) (digit - 'A' + 10);

    return (char) (digit - '0');
  }

  private static final char forDigit(int digit)
  {
    if (digit < 10) return (char) ('0' + digit);

    // '7' plus 10 is 'A', so values 10-15 become A-F.
    return (char) ('7' + digit);
  }
}
