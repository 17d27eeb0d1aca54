/*
 * Views a slice of a shared byte buffer as one named, coded field and reads or writes it as
 * space-padded text, packed hex digits (BCD) or big-endian binary (BIN), as the modifier selects.
 * A field is bound with initField or setBuffer, which record buffer and offset and return the next
 * free offset so fields can be laid out one after another. Values go in through the set overloads,
 * which funnel into set(String) or a raw byte copy, and come out through toString, getInt, getLong
 * and the GUI and DB renderings. A field built around another field takes its length from that
 * field's numeric value.
 */
package sibs.deswin.lib.ddf;

import java.math.BigDecimal;

import sibs.deswin.lib.strutil.StrUtil;

public class DdFieldBase implements IfElement
{
  public static final int EBC = 0x0001;
  public static final int BCD = 0x0002;
  public static final int BIN = 0x0004;

  private int order = -1;
  private String ddfName = null;
  protected byte[] _buf = null;
  protected int _ofs = 0;
  protected int _lgt = 0;
  /**
   * Holds one of EBC, BCD or BIN, or 0 for plain text. Most checks compare it for equality, so
   * combined flags fall to the text paths.
   */
  protected int _mod = 0;
  private int _cod = 0;
  private DdFieldBase _ddf = null;

  /**
   * The length of this field is read from the value of the given field
   */
  public DdFieldBase(DdFieldBase ddf)
  {
    _ddf = ddf;
  }

  public DdFieldBase(int lgt)
  {
    _lgt = lgt;
  }

  public DdFieldBase(int cod, int lgt)
  {
    _cod = cod;
    _lgt = lgt;
  }

  public DdFieldBase(int cod, String nam, int lgt)
  {
    _cod = cod;
    ddfName = nam;
    _lgt = lgt;
  }

  /**
   * _mod is set before setLength so that a BCD field's digit count is halved into bytes, e.g. 5
   * digits become 3 bytes. The constructors without a modifier store lgt as given.
   */
  public DdFieldBase(int mod, int cod, int lgt)
  {
    _cod = cod;
    _mod = mod;
    setLength(lgt);
  }

  public DdFieldBase(int mod, int cod, String nam, int lgt)
  {
    this(mod, cod, lgt);
    ddfName = nam;
  }

  // Binds the field to the buffer and fills it with its blank value
  public int initField(byte buf[], int ofs) throws Exception
  {
    _buf = buf;
    _ofs = ofs;

    // BCD and BIN fields are blanked to zero bytes, and text fields to spaces.
    switch (_mod)
    {
      case BCD:
      case BIN:
        setAllBytes(0);
        break;

      default:
        setAllBytes(' ');
        break;
    }
    return (ofs + _lgt);
  }

  public final boolean isMensagem() { return false; }

  public int getDecimals() { return -1; }

  public void setDecimals(int dec) {}

  public final int getOrder() { return order; }

  public final void setOrder(int porder) { order = porder; }

  public final byte[] getBuffer() { return _buf; }

  public final int getOffset() { return _ofs; }

  public final String getName() { return ddfName; }

  public final void setName(String nam) { ddfName = nam; }

  public int getType() { return 0; }

  public final int getModifier() { return _mod; }

  public final int getCode() { return _cod; }

  public final void setCode(int cod) { _cod = cod; }

  public final boolean isModifier(int modFlag)
  {
    return (modFlag == _mod);
  }

  public final boolean isModifier(int modFlag, int base)
  {
    // Tests the bits shared with the modifier against base instead of testing for equality, e.g.
    // isModifier(BCD|BIN, 0) holds for either mode.
    return ((modFlag & _mod) > base);
  }

  public final void setModifier(int mod) { _mod = mod; }

  public final void setLength(int lgt)
  {
    if (BCD == _mod) _lgt = lgt / 2 + lgt % 2;
    else _lgt = lgt;
  }

  public int getLength()
  {
    // When the controlling field is bound, its integer value becomes this length. On failure the
    // trace is printed and the fallback below is used.
    if (null != _ddf)
    {
      if (null != _ddf.getBuffer())
      {
        try
        {
          _lgt = _ddf.getInt();
          return _lgt;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      // With an unbound controlling field, the length is the largest number its digits can hold,
      // e.g. a controller of length 3 gives 10^3-1 = 999.
      int x = 1;
      int ddfLgt = _ddf.getLength();
      for (int i = 0; i < ddfLgt; i++)
      {
        x *= 10;
      }
      _lgt = x-1;
    }

    return _lgt;
  }

  public int getFieldLength() { return getLength(); }

  public void setOcorrencia(int oc) {}

  public int getNumOcorrencias() { return 1; }

  /**
   * Define o buffer e ofset local
   * @return int
   * @param buf byte[]
   * @param ofs int
   */
  public int setBuffer(byte[] buf, int ofs)
  {
    _buf = buf;
    _ofs = ofs;
    // Uses getFieldLength, which subclasses may override, so the returned next offset follows
    // their size. Unlike initField, it leaves the bytes as they are.
    return _ofs + getFieldLength();
  }

  /**
   * Copy From
   * @param src DdField
   */
  public final void copyFrom(DdFieldBase src)
  {
    copyFrom(src._buf, src._ofs, src._lgt);
  }

  public final void copyFrom(byte src[], int sofs, int slgt)
  {
    // Equal lengths copy bytes, and a source twice as long is taken as hex text and packed. A
    // source half as long is unpacked into hex text, e.g. 2 bytes 0x12 0xAB become "12AB".
    if (_lgt == slgt)
    {
      System.arraycopy(src, sofs, _buf, _ofs, slgt);
    }
    else if (_lgt == (slgt / 2))
    {
      DdFHexaUtil.packFrom(src, sofs, _buf, _ofs, _lgt);
    }
    else if (slgt == (_lgt / 2))
    {
      DdFHexaUtil.unpackFrom(src, sofs, _buf, _ofs, slgt);
    }
    else throw new IllegalArgumentException(getName()+":copyFrom:difLength["+_lgt+":"+slgt);
  }

  public void set(DdFieldBase src)
  {
    // Only two plain text fields copy raw bytes. Any encoded side converts through the source's
    // text form, which for BCD is its hex digits.
    if (0 == _mod && 0 == src._mod)
    {
      set(src._buf, src._ofs, src._lgt);
    }
    else
    {
      set(src.toString());
    }
  }

  public void set(String str)
  {
    switch (_mod)
    {
      case BCD:
        DdFHexaUtil.packFrom(str, _buf, _ofs, _lgt);
        break;
      case BIN:
        setBinValue(Integer.parseInt(str));
        break;

      default:
        {
          int lgt = str.length();

          // Longer text is cut to the field length, and shorter text is padded with spaces, e.g.
          // "AB" in a 4-byte field gives "AB  ". This getBytes overload keeps the low 8 bits of
          // each char.
          if (lgt > _lgt)
          {
            str.getBytes(0, _lgt, _buf, _ofs);
          }
          else
          {
            str.getBytes(0, lgt, _buf, _ofs);

            byte buf[] = _buf;
            int ofs = _ofs + lgt;

            for (lgt = _lgt - lgt; lgt-- > 0;)
            {
              buf[ofs++] = ' ';
            }
          }
          break;
        }
    }
  }

  //int
  public final void set(int v) { set(Integer.toString(v)); }

  public final void set(Integer v) { set(Integer.toString(v.intValue())); }

  public final void setInt(int v) { set(Integer.toString(v)); }

  public final int getInt()
  {
    byte buf[];
    int ofs, lgt;

    switch (_mod)
    {
      case BCD:
        buf = DdFHexaUtil.unpack(_buf, _ofs, _lgt);
        ofs = 0;
        lgt = _lgt * 2;
        break;

      case BIN:
        return (DdFHexaUtil.getBinValue(_buf, _ofs, _lgt));

      default:
        buf = _buf;
        ofs = _ofs;
        lgt = _lgt;
        break;
    }

    // Digits build the value left to right, and a '-' anywhere makes it negative. Spaces and '+'
    // are skipped, and any other byte throws NumberFormatException with the field name, e.g. "
    // -12" gives -12. BCD fields are read after unpacking to digit characters, so a nibble A-F
    // throws.
    int result = 0;
    int s = 1;
    int d;

    for (int x = lgt; x-- > 0;)
    {
      d = buf[ofs++];
      if ((d >= '0') && (d <= '9'))
      {
        result = (result * 10) + (d - '0');
      }
      else if ('-' == d)
      {
        s = -1;
      }
      else if (' ' == d || '+' == d)
      {
        continue;
      }
      else
      {
        throw new NumberFormatException(getName());
      }
    }
    if (s > 0)
    {
      return (result);
    }
    else
    {
      return -result;
    }
  }

  public final void transfer(String str) { set(str); }

  public final void setValue(String v) { set(v); }

  public final String getValue() { return toGui(); }

  public final void setByte(int b)
  {
    _buf[_ofs] = (byte) b;
  }

  public final void setByteAt(int b, int order)
  {
    if (order < _lgt)
    {
      _buf[_ofs + order] = (byte) b;
    }
  }

  public final void setAllBytes(int b)
  {
    int ndx = _ofs + _lgt;
    byte buf[] = _buf;
    while (ndx > _ofs)
    {
      buf[--ndx] = (byte) b;
    }
  }

  public final void setBinValue(int v)
  {
    DdFHexaUtil.setBinValue(v, _buf, _ofs, _lgt);
  }

  public final int getBinValue()
  {
    return (DdFHexaUtil.getBinValue(_buf, _ofs, _lgt));
  }

  //long
  public final void set(long v) { set(Long.toString(v)); }

  public final void set(Long v) { set(Long.toString(v.longValue())); }

  public final void setLong(long v) { set(Long.toString(v)); }

  public final long getLong()
  {
    byte buf[];
    int ofs, lgt;

    // Mirrors getInt with a long accumulator, but only BCD is unpacked first; other modes, BIN
    // included, are parsed as characters.
    if (BCD == _mod)
    {
      buf = DdFHexaUtil.unpack(_buf, _ofs, _lgt);
      ofs = 0;
      lgt = _lgt * 2;
    }
    else
    {
      buf = _buf;
      ofs = _ofs;
      lgt = _lgt;
    }

    long result = 0;
    int s = 1;
    int d = 0;

    for (int x = lgt; x-- > 0;)
    {
      d = buf[ofs++];
      if ((d >= '0') && (d <= '9'))
      {
        result = (result * 10) + (d - '0');
      }
      else if ('-' == d)
      {
        s = -1;
      }
      else if (' ' == d || '+' == d)
      {
      }
      else
      {
        throw new NumberFormatException(getName());
      }
    }
    if (s > 0)
    {
      return (result);
    }
    else
    {
      return -result;
    }
  }

  //BigDecimal
  public final void set(BigDecimal bd) { set(bd.toPlainString()); }

  //float
  public final void set(float v) { set(String.valueOf(v)); }

  public final void set(byte[] buf) { set(buf, 0, buf.length); }

  //byte[]
  public final void set(byte buf[], int ofs, int lgt)
  {
    if (lgt <= _lgt)
    {
      System.arraycopy(buf, ofs, _buf, _ofs, lgt);
      // After copying, lgt becomes the count still unfilled and ofs points just past the copied
      // bytes. For example, 3 bytes into a 5-byte field pad positions 3 and 4 with spaces.
      lgt = _lgt - lgt;
      buf = _buf;
      ofs = _ofs + _lgt - lgt;
      while (lgt-- > 0)
      {
        buf[ofs++] = ' ';
      }
    }
    else
    {
      System.arraycopy(buf, ofs, _buf, _ofs, _lgt);
    }
  }

  public final byte[] toByteArray()
  {
    // Uses getLength, so a field whose size comes from another field copies its current size.
    byte b[] = new byte[getLength()];
    System.arraycopy(_buf, _ofs, b, 0, b.length);
    return b;
  }

  protected final int trimLength()
  {
    return trimLength(_buf, _ofs, _lgt);
  }

  protected final int trimLength(byte buf[], int ofs, int lgt)
  {
    // Counts back from the end over bytes at or below ' ', returning the length without trailing
    // blanks or control bytes.
    int f = ofs + lgt;
    while (lgt > 0)
    {
      if (buf[--f] > ' ') break;
      lgt--;
    }
    return lgt;
  }

  public final double getDouble()
  {
    return Double.valueOf(toGui()).doubleValue();
  }

  public final String toString()
  {
    // Called first so that a length driven by another field is refreshed into _lgt before slicing.
    getLength();
    if (BCD == _mod)
    {
      return new String(DdFHexaUtil.unpack(_buf, _ofs, _lgt), 0);
    }
    else
    {
      // This deprecated constructor with high byte 0 maps each byte straight to a char.
      return new String(_buf, 0, _ofs, _lgt);
    }
  }

  public String toGui()
  {
    return toString().trim();
  }

  public String toGui(String fmt)
  {
    String s = StrUtil.nformat(toString(), fmt);
    int i = s.lastIndexOf(' '); // nformat apaga o sinal: repoe-o antes do 1o digito
    // The sign is restored only when the raw text had a '-', the formatted text lost it and
    // contains a space. Then the last space becomes the sign, e.g. "   12" turns into "  -12".
    return (toString().indexOf('-') < 0 || s.indexOf('-') >= 0 || i < 0) ? s : s.substring(0, i) + '-' + s.substring(i + 1);
  }

  public void toDB(StringBuffer sbf)
  {
    // Text is emitted as a quoted SQL literal with each single quote doubled, e.g. O'K becomes
    // 'O''K'. BIN is written as a 0x hex literal of getFieldLength bytes.
    int lgt = getFieldLength();
    if (BIN != _mod)
    {
      char c;
      int hibyte = 0;
      byte buf[] = _buf;
      int ofs = _ofs;
      sbf.append("'");
      for (int x = _lgt; x-- > 0;)
      {
        c = (char) ((hibyte | (buf[ofs++] & 0xff)));
        if ('\'' == c) sbf.append(c);
        sbf.append(c);
      }
      sbf.append("'");
    }
    else
    {
      DdFHexaUtil.toHexa(sbf, _buf, _ofs, lgt);
    }
  }

  /**
   * Vazio quando todos os bytes sao <= ' '
   * @return boolean
   */
  public boolean isEmpty()
  {
    byte buf[] = _buf;
    int ofs = _ofs;
    int lgt = _lgt;
    while (lgt-- > 0)
    {
      if (buf[ofs++] > (byte) ' ') return false;
    }
    return true;
  }

  public boolean isAllBytes(char c)
  {
    byte buf[] = _buf;
    int ofs = _ofs;
    int lgt = _lgt;
    while (lgt-- > 0)
    {
      if ((byte) c != buf[ofs++]) return false;
    }
    return true;
  }

  public boolean isValid() { return true; }

  public final boolean equals(DdFieldBase ddf) { return equals(ddf.toString()); }

  public final boolean equals(String str)
  {
    return (toString().trim().equals(str.trim()));
  }

  public final boolean equalsBarray(DdFieldBase ddf)
  {
    byte ddfbuf[] = ddf._buf;
    int ddfofs = ddf._ofs;
    byte buf[] = _buf;
    int ofs = _ofs;

    // Compares this field's length in bytes from both buffers, so the other field must be at least
    // as long.
    for (int lgt = _lgt; lgt-- > 0;)
    {
      if (buf[ofs++] != ddfbuf[ddfofs++]) return false;
    }
    return true;
  }

  /**
   * The hash is the field code, so fields with the same code hash alike whatever their content.
   */
  public int hashCode() { return _cod; }

  public void recycle()
  {
    _ofs = 0;
    _buf = null;
  }

  public String getUIValue() { return toGui(); }

  public void setUIValue(String value) { set(value); }

  public String getUINumValue() { return String.valueOf(getLong()); }

  public final boolean isChecked()
  {
    String logic_true = "Y,T,S,V,1";
    // The trimmed value must appear within "Y,T,S,V,1" and then be either one uppercase letter or
    // a nonzero number. For example, "Y" and "1" are true, while "0" and "N" are false. A blank
    // text value matches at index 0 but reads as 0, so it is false.
    if (-1 != logic_true.indexOf(getValue().trim()))
      if (getValue().trim().matches("[A-Z]") || getInt() != 0) return true;
    return false;
  }

  public final void setChecked(boolean val)
  {
    // Writes 1 or 0 through set(int), so the stored form follows the field's modifier.
    if (val) set(1);
    else set(0);
  }

  public String getRAWValue() { return toString(); }

  public void setRAWValue(String val) { set(val); }
}
