/*
 * Date field holding eight ASCII digits as year, month and day. set packs the digits of any input
 * right-aligned into the field and zero-fills the rest, and toDB writes the stored value as a
 * quoted SQL date.
 */
package sibs.deswin.lib.ddf;

import java.sql.Types;

public class DdFieldDate extends DdFieldNumerico
{
  public DdFieldDate()
  {
    super(8);
  }

  public DdFieldDate(String name)
  {
    super(0, name, 8, 0);
  }

  public int getType() { return Types.DATE; }

  public void toDB(StringBuffer sbf)
  {
    if (!isEmpty())
    {
      sbf.append("'");
      byte buf[] = _buf;
      int ofs = _ofs;
      sbf.append((char) buf[ofs++]);
      sbf.append((char) buf[ofs++]);
      sbf.append((char) buf[ofs++]);
      sbf.append((char) buf[ofs++]);
      sbf.append('-');
      sbf.append((char) buf[ofs++]);
      sbf.append((char) buf[ofs++]);
      sbf.append('-');
      sbf.append((char) buf[ofs++]);
      sbf.append((char) buf[ofs++]);
      sbf.append("'");
    }
    else
    {
      sbf.append("'0001-01-01'");
    }
  }

  protected void set(byte bufsrc[]
                   , int ofssrc
                   , int lgtsrc
                   , int ndec // ddfLgtDec
                   , byte bufdst[]
                   , int ofsdst
                   , int lgtdst)
  {
    byte chr;
    int ofs = ofsdst + lgtdst;

    // Scans the source right to left copying only digits, so 2024-03-15 yields 20240315; once
    // eight digits are taken, any further leading digits are dropped.
    for (int x = lgtsrc; x-- > 0 && lgtdst > 0;)
    {
      chr = bufsrc[ofssrc + x];
      if ((chr >= '0') && (chr <= '9'))
      {
        bufdst[--ofs] = chr;
        lgtdst--;
      }
    }

    // Inicializar a data c/ zeros
    for (int x = lgtdst; x-- > 0;)
    {
      bufdst[--ofs] = '0';
    }

    // A data 00010101 fica toda a zeros
    --ofsdst;
    // A result of 00010101 is turned into all zeros, so this date is kept in the same form as an
    // input with no digits.
    if (bufdst[++ofsdst] == '0'
     && bufdst[++ofsdst] == '0'
     && bufdst[++ofsdst] == '0'
     && bufdst[++ofsdst] == '1'
     && bufdst[++ofsdst] == '0'
     && bufdst[++ofsdst] == '1'
     && bufdst[++ofsdst] == '0'
     && bufdst[++ofsdst] == '1')
    {
      setAllBytes('0');
    }
  }
}
