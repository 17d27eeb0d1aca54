/*
 * Static helpers that turn numbers and strings into fixed-width text and convert between raw
 * character codes and hex-digit text. The padding helpers build their fill runs through strFill,
 * which fills a byte array with memset. pack reads hex digits through hexDigit, while strBcdToStr
 * and the unPack variants write two upper-case digits per character through forDigit, so pack and
 * unPack(String) reverse each other for upper-case hex. The debug methods print dotted hex dumps,
 * and main rebuilds text from such a dump; no state is kept between calls.
 */
package sibs.deswin.lib.strutil;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class StrUtil
{
    // Fills the mask right to left with the digits of Val; 'Z' positions blank leading zeros
    public static final String nformat( String Val, String Msk)
    {
        // Vlgt indexes the next Val digit, starting at the last, and the first loop walks the mask
        // from its right end so digits align right; Val digits beyond the mask's digit slots are
        // dropped from the left.
        int Vlgt = Val.length()-1;
        int Mlgt = Msk.length();
        char[] buf = new char[Mlgt];
        int lgt = Mlgt-1;
        char chr;
        char res;
        while( lgt >= 0)
        {
            // Literal mask characters are copied while Val still has digits to place, and '$',
            // '.', ',' and digit literals are copied anyway; any other literal left of the value
            // turns blank.
            chr = Msk.charAt( lgt);
            res = 0x30;
            // A digit slot takes the next Val digit, or '0' once Val runs out; a 'Z' slot holding
            // '0' that used the leftmost digit or lies beyond Val becomes blank.
            if (chr=='Z'||chr=='z'||chr=='9'||chr=='X')
            {
                if (Vlgt >= 0)
                    res = Val.charAt( Vlgt--);
                if ( res == 0x30 && chr=='Z' && Vlgt < 0)
                    res = 0x20;
            }
            else if (Vlgt>=0||chr=='$'||chr=='.'||chr==','||(chr>='0'&&chr<='9'))
                res = chr;
            else
                res = 0x20;
            buf[lgt--] = res;
        }
        // Second pass, left to right: every position before the first digit 1-9 or the first
        // '9'/'X' slot becomes blank, so leading zeros and separators vanish. Example: Val "1234"
        // with mask "ZZ,ZZ9" gives " 1,234", and Val "5" with the same mask gives "     5".
        chr=0;
        for(lgt=0; lgt<Mlgt&& chr==0; lgt++)
        {
            res = Msk.charAt(lgt);
            if ((buf[lgt]>0x30&&buf[lgt]<=0x39)||'9'==res||'X'==res)
                chr=1;
            else if ('Z'==res)
                buf[lgt]=0x20;
            else if ('9'==res||'X'==res)
                buf[lgt]=0x20;
            else
                buf[lgt]=0x20;
        }
        return new String(buf);
    }

    /**
     * Writes each character as two hex digits, high nibble first; characters are expected to be
     * below 256, since a higher value gives a high nibble above 15 and a non-hex character.
     */
    public static final String strBcdToStr( String src)
    {
        int _lgt = src.length();
        StringBuffer _sbf = new StringBuffer(_lgt*2);
        int _chr = 0;
        for( int i=0; i<_lgt; i++)
        {
            _chr = src.charAt(i);
            _sbf.append( Character.toUpperCase( forDigit(_chr>>4)));
            _sbf.append( Character.toUpperCase( forDigit(_chr&0xF)));
        }
        return _sbf.toString();
    }

    /**
     * Keeps only the ASCII digits of str, left-aligned in a field of lgt characters prefilled with
     * '0'; extra digits are dropped. Example: "12-34" with lgt 6 gives "123400".
     */
    public static final String strToNum( String str, int lgt)
    {
        int slgt = str.length();
        byte[] buf = new byte[lgt];
        byte chr = 0;
        StrUtil.memset(buf, (byte)'0',lgt);
        for( int i=0,z=0; i<slgt&&z<lgt; i++)
        {
            chr = (byte)str.charAt(i);
            if (chr>='0'&&chr<='9')
                buf[z++]=chr;
        }
        return new String(buf);
    }

    /**
     * Zero-pads by adding 10^lgt and dropping the leading '1': lv 42 with lgt 5 gives 100042, so
     * "00042". This holds for 0 <= lv < 10^lgt.
     */
    public static final String numToStr( long lv, int lgt)
    {
        long longvalue = 1;
        for( int i=0; i<lgt; i++)
            longvalue*=10;
        return (""+(longvalue+lv)).substring(1);
    }

    /**
     * Throws NumberFormatException unless num parses as a long.
     */
    public static String StringZero(String num, int size)
    {
        return StringZero(Long.parseLong(num),size);
    }

    /**
     * A pattern of size zeros sets the minimum integer digits to size with no grouping, so 42 with
     * size 5 gives "00042"; longer values are not cut, and negatives keep their '-'.
     */
    public static String StringZero(long num, int size)
    {
        StringBuffer sb = new StringBuffer(size);
        for(int i = 1; i <= size; i++)
            sb.append('0');
        String s = sb.toString();
        DecimalFormat df = new DecimalFormat();
        df.applyPattern(s);
        return df.format(num);
    }

    /**
     * Same pattern-based zero padding as the long overload.
     */
    public static String StringZero(int num, int size)
    {
        StringBuffer sb = new StringBuffer(size);
        for(int i = 1; i <= size; i++)
            sb.append('0');
        String s = sb.toString();
        DecimalFormat df = new DecimalFormat();
        df.applyPattern(s);
        return df.format(num);
    }

    /**
     * Strings longer than lgt are cut to their first lgt characters; shorter ones get '0' on the
     * left up to lgt.
     */
    public static String leftPad(String str, int lgt)
    {
        if (str.length()>lgt) {
            return str.substring(0,lgt);
        }
        return strFill('0',lgt-str.length())+str;
    }

    /**
     * As above, but with a caller-chosen fill character.
     */
    public static String leftPad(String str, char ch, int lgt)
    {
        if (str.length()>lgt) {
            return str.substring(0,lgt);
        }
        return strFill(ch,lgt-str.length())+str;
    }

    /**
     * Appends ch until the length reaches oComprimento, then puts aStr in front; a string already
     * that long or longer comes back unchanged, not cut.
     */
    public static String rightPad(String aStr, int oComprimento, char ch)
    {
		StringBuffer sbf = new StringBuffer( oComprimento );
        for( int i = oComprimento - aStr.length(); i-- > 0; )
			sbf.append(ch);
		sbf.insert(0,aStr);
		return sbf.toString();
    }

    public static String rightPad(String aStr, int oComprimento)
    {
        return rightPad(aStr,oComprimento,' ');
    }

    /**
     * After the loop, i is oComprimento - lgt when that is zero or negative, and substring(-i)
     * keeps only the rightmost oComprimento characters. Example: 123456 with 4 gives i = -2 and
     * "3456", while 42 with 5 gives "00042".
     */
    public static String strZero(long oNumero, int oComprimento)
    {
		int  i;
		StringBuffer sbf = new StringBuffer( oComprimento );
        String aStr = String.valueOf(oNumero);
		int lgt = aStr.length();
        for (i = oComprimento - lgt; i>0 ;i--)
            sbf.append('0');
        sbf.append(aStr.substring(i*-1));
		return sbf.toString();
    }

    /**
     * Writes the number, then '0' on the right up to oComprimento, never cutting a longer number.
     * Example: 42 with 5 gives "42000".
     */
    public static String zeroStr(long oNumero, int oComprimento)
    {
        StringBuffer sbf = new StringBuffer( oComprimento );
        String aStr = String.valueOf(oNumero);
		int lgt = aStr.length();
        sbf.append(aStr);
        for (int i = oComprimento - lgt; i>0 ;i--)
            sbf.append('0');
		return sbf.toString();
    }

    /**
     * Negative lengths clamp to 0 and give an empty string; chr is narrowed to a byte and decoded
     * with the platform default charset, so only single-byte ASCII characters come back unchanged.
     */
    public static final String strFill( char chr, int lgt)
    {
        if (lgt<0)
            lgt=0;
        byte[] buf = new byte[ lgt];
        StrUtil.memset( buf, (byte)chr,lgt);
        return new String(buf);
    }

    /**
     * Sets the first lgt entries; an lgt larger than buf.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final void memset( byte[] buf, byte chr, int lgt)
    {
        for( int i=0; i<lgt; buf[i++] = chr);
    }

    /**
     * Centres each newline-separated line in width lgt by prefixing (lgt - lineLength)/2 spaces,
     * with no right padding; lines wider than lgt get no prefix because strFill clamps negatives.
     * ofsdlm is 1 while a line ends in a newline, so the newline is kept, and 0 for the last
     * segment.
     */
    public static String Center( String Buffer, int lgt)
    {
        String res = new String();
        int ofsini = 0;
        int ofsfim = 0;
        int ofsdlm = 1;
        int buflen = Buffer.length();
        int sbslgt = 0;
        while( ofsfim<buflen)
        {
            ofsfim = Buffer.indexOf("\n",ofsini);
            if (ofsfim==-1)
            {
                ofsfim=buflen;
                ofsdlm=0;
            }
            // Example: "ab\ncdef" with lgt 8 gives three spaces, "ab\n", two spaces and "cdef". A
            // trailing newline leaves one more segment made only of lgt/2 spaces, and an empty
            // Buffer returns "".
            sbslgt = ofsfim-ofsini;
            res += strFill( ' ',(lgt-sbslgt)/2);
            res += Buffer.substring(ofsini,ofsfim+ofsdlm);
            ofsini = ofsfim+1;
        }
        return res;
    }

    /**
     * Maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15 by testing the lowercase range first; other
     * characters are not rejected and give other values.
     */
    private static final char hexDigit( char digit)
    {
        if (digit>='a')
            return (char)(digit-'a' + 10);
        else
            if (digit>='A')
                return (char)(digit-'A' + 10);
            else
                return (char)(digit-'0');
    }

    /**
     * Only currency code "9782" is changed: the last ',' (or, without one, the last '.') is
     * removed and the decimals are padded with '0' to at least two digits. "12,5" gives "1250",
     * and "12" gives "1200"; any other code returns mnt as is.
     */
    public static String formatAmount( String mnt, String cMoeda )
    {
        String rsp = mnt;
        if ( cMoeda.equals("9782") )
        {
            int dc = mnt.lastIndexOf(",");
            if ( -1 == dc )
            {
                dc = mnt.lastIndexOf(".");
                if ( -1 == dc )
                {
                    rsp = mnt + "00";
                    return rsp;
                }
            }
            String dec = mnt.substring(dc+1);
            for( int i = dec.length(); i < 2; i++ )
                dec = dec + "0";
            rsp = mnt.substring(0,dc) + dec;
        }
        return rsp;
    }

    /**
     * Each pair of hex digits becomes one character of value high*16+low, and an odd last digit
     * becomes a high nibble with low nibble 0. Example: "1A3" gives characters 0x1A and 0x30.
     */
    public static String pack( String str)
    {
        int lgt = str.length();
        StringBuffer sbf = new StringBuffer(lgt/2 + lgt%2);
        int intvalue = 0;
        int iter = lgt/2;
        int ofs = 0;
        for( int i=0; i<iter; i++ )
        {
            intvalue=( hexDigit( str.charAt(ofs++) )*16);
            intvalue+=(hexDigit( str.charAt(ofs++) ));
            sbf.append((char)intvalue);
        }
        if (lgt%2>0)
        {
            intvalue=( hexDigit(str.charAt(ofs++)) *16);
            sbf.append( (char)intvalue );
        }
        return sbf.toString();
    }

    /**
     * Reverses pack: two upper-case hex digits per character, so input characters are expected
     * below 256.
     */
    public static String unPack( String buf)
    {
        int lgt = buf.length();
        StringBuffer retorno = new StringBuffer(lgt*2);
        for( int i=0; i<lgt; i++ )
        {
            int c = buf.charAt(i);
            retorno.append(forDigit(c>>4));
            retorno.append(forDigit(c&0xF));
        }
        return retorno.toString().toUpperCase();
    }

    /**
     * Dumps lgt bytes from buffer[ofs] as dotted hex, so bytes 0x01 and 0xAB give "01.AB"; masking
     * with 0xFF maps negative bytes to 0-255.
     */
    public static String unPack( byte[] buffer, int ofs, int lgt)
    {
        StringBuffer _sbf = new StringBuffer(lgt*3);
        char c = 0;
        int hibyte=0;
        for( int i=0; i<lgt; i++ )
        {
            c = (char)(hibyte|(buffer[ ofs++ ]&0xFF));
            _sbf.append(forDigit(c>>4));
            _sbf.append(forDigit(c&0xF));
            if ((i+1)<lgt) _sbf.append(".");
        }
        return _sbf.toString().toUpperCase();
    }

    /**
     * Same dotted dump, appended into the caller's buffer, which is returned so debug can wrap it
     * in brackets.
     */
    public static StringBuffer unPack( StringBuffer _sbf, byte[] buffer, int ofs, int lgt)
    {
        char c = 0;
        int hibyte=0;
        for( int i=0; i<lgt; i++ )
        {
            c = (char)(hibyte|(buffer[ ofs++ ]&0xFF));
            _sbf.append(forDigit(c>>4));
            _sbf.append(forDigit(c&0xF));
            if ((i+1)<lgt) _sbf.append(".");
        }
        return _sbf;
    }

    /**
     * Prints the title header, then the dump of lgt bytes from ofs in angle brackets; the header
     * shows lgt - ofs as the length.
     */
    public static void debug( String Tit, byte[] buf, int ofs, int lgt)
    {
        System.out.println( "\n<"+Tit+" Lgt="+(lgt-ofs)+">" );
        StringBuffer _sbf = new StringBuffer( (lgt*3)+2 );
        _sbf.append("<");
        unPack( _sbf, buf, ofs,lgt);
        _sbf.append(">");
        System.out.println(_sbf.toString().toUpperCase());
    }


    /**
     * A null message prints nothing. Otherwise the message is hex-encoded and regrouped two digits
     * at a time with '.' between groups, so "AB" prints "<41.42>"; the header shows the character
     * count before encoding.
     */
    public static void debug(String Tit, String Msg) {
        if (null == Msg) {
            return;
        }
        String _msg = StrUtil.unPack(Msg);
        int _ofs = 0;
        int _lgt = _msg.length();
        System.out.println("\n<" + Tit + " Lgt=" + Msg.length() + ">");
        StringBuffer _sbf = new StringBuffer();
        _sbf.append("<");
        while (_lgt > 0) {
            if (_ofs > 0)
                _sbf.append(".");
            // substring(_ofs++, ++_ofs) reads two hex digits and moves _ofs forward by two.
            _sbf.append(_msg.substring(_ofs++, ++_ofs));
            _lgt -= 2;
        }
        _sbf.append(">");
        System.out.println(_sbf.toString());
    }

    /**
     * Maps 0-9 to '0'-'9' and 10-15 to 'A'-'F' (0x37 + 10 is 'A'); larger values are not rejected.
     */
    private static final char forDigit( int digit)
    {
        if (digit<10)
            return (char)(0x30+digit);
        else
            return (char)(0x37+digit);
    }

    /**
     * Rebuilds text from the dotted hex dump in args[0], packing each group, so "41.42" prints
     * "AB"; running with no argument throws ArrayIndexOutOfBoundsException.
     */
    public static void main( String[] args)
    {
        String hexa = args[0];
        String asci = "";
        StringTokenizer st = new StringTokenizer( hexa, ".",false);
        while( st.hasMoreElements() )
        {
            asci+=StrUtil.pack(st.nextToken());
        }
        System.out.println(asci);
    }
}
