package sibs.deswin.lib.ddf;

import java.math.BigDecimal;

/**
 * Base class for all "Numeric" fields.
 */
public class DdFieldNumerico extends DdFieldBase {

  //============================================================

  private int _dec=0;

  //------------------------------------------------------------------------------------
  
  public DdFieldNumerico (DdFieldBase ddf) {
    super (ddf);
  }
  
  //------------------------------------------------------------------------------------

  public DdFieldNumerico (int lgt) {
    super(lgt);
  }

  /**
   *  @param lgt  tamanhho total do field
   *  @param dec  numero de decimais
   */
  public DdFieldNumerico (int lgt, int dec) {
    super(lgt);
    _dec = dec;
  }

  public DdFieldNumerico (int cod, int lgt, int dec) {
    super (cod, lgt);
    _dec  = dec;
  }

  //------------------------------------------------------------------------------------

  public DdFieldNumerico (int cod, String nam, int lgt, int dec) {
    super (cod, nam, lgt);
    _dec  = dec;
  }

  //------------------------------------------------------------------------------------

  public DdFieldNumerico (int mod, int cod, int lgt, int dec) {
    super (mod, cod, lgt);
    _dec  = dec;
  }

  //------------------------------------------------------------------------------------

  public DdFieldNumerico (int mod, int cod, String nam, int lgt, int dec) {
    super (mod, cod, nam, lgt);
    _dec  = dec;
  }

  //------------------------------------------------------------------------------------

  public int initField (byte[] buf, int ofs) throws Exception {
        _buf = buf;
        _ofs = ofs;
        // BCD and BIN fields start as zero bytes, all others as ASCII '0' (0x30).
        switch (_mod) {
        case BCD:
        case BIN: setAllBytes(0x00); break;
        default:  setAllBytes(0x30);
        }
        // Returns the offset where the next field begins.
        return (ofs + _lgt);
  }

  //------------------------------------------------------------------------------------

  /**
   *  Obtem o numero de decimais do field.
   */
  public final int getDecimals () { return _dec; }

  /**
   *  Coloca o numero de decimais do field.
   *  <BR>ATENCAO: este valor pode nao ser o mesmo da implementacao
   */

  public final void setDecimals (int dec) { _dec = dec; }

  //------------------------------------------------------------------------------------

  /**
   *  Obtem o tipo do field de acordo com a representacao GUI/DB.
   */
  public int getType () { return (0 == _dec) ? 1 : 2; }

  //------------------------------------------------------------------------------------
  /**
   *  Formata o field numerico de acordo com a mask <I>defaultFormat</I>.
   */
  public String toGui () { return toGui(getFormat('.')); }

  //------------------------------------------------------------------------------------
  /**
   *  Obtem a mask do field com ',' como separador decimal (ZZZZZZ9,99)
   */
  public final String legalFormat() { return getFormat(','); }

  //----------------------------------------------------------------------------------

  /**
   *  Obtem a mask do field com '.' como separador decimal (ZZZZZZ9.99)
   */
  public final String defaultFormat() { return getFormat('.'); }

  //------------------------------------------------------------------------------------

  /**
   *  Obtem a mask do field com o separador decimal indicado.
   */
  public final String getFormat (char decimalSeparator) {
		int  lgt  = getLength();
		char[] c;
		// BCD holds two digits per byte, so the mask needs twice as many positions.
		if (isModifier(BCD)) lgt *= 2;

		if (_dec > 0)  // contem decimais
			c = new char[lgt + 1];
		else
			c = new char[lgt];

		// Acrescenta Z
		int qnt = lgt - _dec - 1;
		int i = 0;
		if (qnt > 0)
			while (i < qnt)
				c[i++] = 'Z';

		// Acrescenta os decimais
		if (_dec > 0) { // contem decimais
			c[i++] = '9';
			c[i++] = decimalSeparator;
			qnt = _dec;
			while (qnt --> 0)
				c[i++] = '9';  // any number
		} else
			c[i++] = '9';
		return (new String(c));

	}

  //------------------------------------------------------------------------------------

  /**
   *  Formata o field numerico para utilizacao em DataBase.
   */
  public void toDB (StringBuffer sbf) {
    // Decimals are implied in the buffer, so '.' is inserted before the last _dec digits. Example:
    // "0001250" with 2 decimals gives "00012.50".
    int  p   = _lgt - _dec;
    int  ofs = _ofs;
    byte[] lbuf = _buf;
    if (_dec > 0) {
      while (p --> 0)
        sbf.append ((char)lbuf[ofs++]);
        sbf.append (".");
        p = _ofs + _lgt - ofs;
    }
    while (p --> 0)
      sbf.append ((char)lbuf[ofs++]);
  }

  //------------------------------------------------------------------------------------

  /**
   *  Coloca um numero sem decimais, independentemente da implementacao.
   */
  public final void setNoDecimals (long v) {
		// _dec is cleared during the call so the whole value goes to the integer part without
		// decimal alignment, then it is restored.
		int idec = _dec;
		_dec = 0;
		set(Long.toString(v));
		_dec = idec;
  }

  //------------------------------------------------------------------------------------

  /**
   *  Verifica se o field esta preenchido com zeros (bytes 0x00 se BCD ou BIN)
   */
  public boolean isEmpty () {
    byte[] buf = _buf;
    int ofs = _ofs+_lgt;
    for (int i=_lgt; i>0; i--)
      if (isModifier(BCD) || isModifier(BIN) ? 0 != buf[--ofs] : buf[--ofs] > 0x30) return false;
    return true;
  }

  //------------------------------------------------------------------------------------


 /**
   *  Verifica se o field contem apenas digitos numericos (0-9).
   */

  public final boolean isValid () {
    byte[] buf = _buf;
    int   ofs = _ofs;
    byte  b;
    for (int i=_lgt; i>0; i--) {
      b = buf[ofs++];
      // In BCD, each nibble must be 0 to 9.
      if (isModifier (BCD) ? (b & 0x0F) > 9 || (b & 0xF0) > 0x90 : b < 0x30 || b > 0x39) return false;
    }
    return true;
  }

  //------------------------------------------------------------------------------------

  public final boolean isValidSigned () {
    byte[] buf = _buf;
    int   ofs = _ofs;
    byte  b;
    for (int i=_lgt; i>0; i--) {
      b = buf[ofs++];
      // '+' and '-' are accepted at any position.
      if ((b < 0x30 || b > 0x39) && '+' != b && '-' != b) return false;
    }
    return true;
  }

  //------------------------------------------------------------------------------------

  public final boolean equals(DdFieldNumerico ddf) {
        return (this.getLong() == ddf.getLong());
  }

  //------------------------------------------------------------------------------------

  /**
   *  Obtem o valor do field como Integer.
   */
  public final Integer toInteger () {
    return new Integer (getInt());
  }

  //------------------------------------------------------------------------------------

   /**
   *  Obtem o valor do field como Long.
   */
  public final Long toLong () {
    return new Long (getLong());
  }

  //------------------------------------------------------------------------------------

  /**
   *  Obtem o valor do field como BigDecimal.
   */
  public final BigDecimal toBigDecimal () {
	// With decimals the value is parsed from the '.'-separated display text, so the decimal point
	// survives.
	if (_dec > 0)
		return new BigDecimal (toGui().trim());
	else
		return new BigDecimal (toString());
  }

  //------------------------------------------------------------------------------------

  /**
   *  Coloca o valor do field a partir de uma string.
   *  <BR>Os espacos nas pontas sao ignorados; o ultimo ',' ou '.' separa os decimais.
   *  <BR>Em caso de representar um nibble corrige para 2*lgt antes de setar _buf
   */
  public void set (String str) {
		byte[] ba;
		int    st;
		int    lgt = str.length();
		ba = new byte[lgt];
		// This getBytes keeps only the low byte of each char.
		str.getBytes(0, lgt, ba, 0);

		st = 0;
		while(st < lgt && ba[st] <= ' ')  ++st;
		while(st < lgt && ba[lgt-1] <= ' ') --lgt;
		lgt -= st;

		if (isModifier(BCD)) {
			// BCD digits are built unpacked, one per byte, then packed two per byte into _buf.
			byte[] buf = new byte[2 * _lgt];
			// ndcsrc -1 makes the core set look for a decimal separator in the text.
			set (ba, st, lgt, -1, buf, 0, buf.length);
			DdFHexaUtil.packFrom (buf, 0, _buf, _ofs, _lgt);
		} else
			set (ba, st, lgt, -1, _buf, _ofs, _lgt);
  }

  //------------------------------------------------------------------------------------

  /**
   *  Coloca o valor do field a partir de outro field.
   */
  public void set (DdFieldBase src) {
		if (BCD == src._mod) {
			byte[] bufsrc = DdFHexaUtil.unpack (src._buf, src._ofs, src._lgt);
			if (isModifier(BCD)) {
				byte[] bufdst = new byte[2 * _lgt];
				set (bufsrc, 0, trimLength (bufsrc, 0, bufsrc.length), -1, bufdst, 0, bufdst.length);
				DdFHexaUtil.packFrom (bufdst, 0, _buf, _ofs, _lgt);
			} else
				set (bufsrc, 0, trimLength (bufsrc, 0, bufsrc.length), -1, _buf, _ofs, _lgt);
		} else if (isModifier(BCD)) {
			byte[] bufdst = new byte[2 * _lgt];
			set (src._buf, src._ofs, src.trimLength(), -1, bufdst, 0, bufdst.length);
			DdFHexaUtil.packFrom (bufdst, 0, _buf, _ofs, _lgt);
		} else
			set (src._buf, src._ofs, src.trimLength(), -1, _buf, _ofs, _lgt);
  }

  //------------------------------------------------------------------------------------

  public void set (DdFieldNumerico src) {
		if (BCD == src._mod) {
			byte[] bufsrc = DdFHexaUtil.unpack (src._buf, src._ofs, src._lgt);
			if (isModifier(BCD)) {
				byte[] bufdst = new byte[2 * _lgt];
				// Passing the source's decimal count aligns its implied decimals with this
				// field's.
				set (bufsrc, 0, trimLength (bufsrc, 0, bufsrc.length), src._dec, bufdst, 0, bufdst.length);
				DdFHexaUtil.packFrom (bufdst, 0, _buf, _ofs, _lgt);
			} else
				set (bufsrc, 0, trimLength (bufsrc, 0, bufsrc.length), src._dec, _buf, _ofs, _lgt);

		} else if (isModifier(BCD)) {
			byte[] bufdst = new byte[2 * _lgt];
			set (src._buf, src._ofs, src.trimLength(), src._dec, bufdst, 0, bufdst.length);
			DdFHexaUtil.packFrom (bufdst, 0, _buf, _ofs, _lgt);
		} else
			set (src._buf, src._ofs, src.trimLength(), src._dec, _buf, _ofs, _lgt);

  }

  //------------------------------------------------------------------------------------
  /** Utilizado pelo set() e pela implementacao para setar field numerico no DS */
  protected void set (
					byte[] bufsrc, int ofssrc, int lgtsrc, int ndcsrc,
					byte[] bufdst, int ofsdst, int lgtdst
  ) {
		int sofs, dofs;
		int decPoint = 0;
		// A negative count means the rightmost ',' or '.' splits off the decimals. With no
		// separator, everything is integer.
		if (ndcsrc < 0) {
			ndcsrc = 0;
			// Percorre o source a procura de um ponto decimal (normas locais)
			int i = lgtsrc;
			while (i-- > 0) {
				byte c = bufsrc[ofssrc + i]; 
				if (c == ',' || c == '.') {
					decPoint = 1;
					ndcsrc = lgtsrc - i - 1;
					break;
				}
			} // while
		}

		// Example: "123.4" into length 7 with 2 decimals gives sil 3 and dil 5, so the integer
		// part is "00123" and the decimal part is "40", for "0012340".
		int sil = lgtsrc - ndcsrc - decPoint;  // int length source
		int dil = lgtdst - _dec;						  // int length destination
		int l, zeroFill = 0;

		// Move right the integer part
		if (dil <= sil)
			l = dil;
		else {
			l = sil;
			zeroFill = dil - sil;				// fill with zeros at the left
		}

		dofs = ofsdst + dil;
		sofs = ofssrc + sil;
		byte c;
		while (l-- > 0) {
			c = bufsrc[--sofs];
			// Signs pass through in the integer part. Any other character throws
			// NumberFormatException carrying the field name.
			if (c >= '0' && c <= '9' || '-' == c || '+' == c )
				bufdst[--dofs] = c;
			else
				throw new NumberFormatException (getName());
		}

		while (zeroFill --> 0)
			bufdst[--dofs] = '0';

		// Move Left the decimal part
		if (_dec > 0) {
			int sdl, ddl;
			sdl = ndcsrc;
			ddl = _dec;
			// Extra source decimals are truncated, not rounded. Missing ones are zero-filled on
			// the right.
			if (ddl <= sdl)
				l = ddl;						// int lenght destination
			else {
				l = sdl;
				zeroFill = ddl - sdl;	// fill zeros at the right
			}

			dofs = ofsdst + dil;
			sofs = ofssrc + sil + decPoint;

			while (l-- > 0) {
				c = bufsrc[sofs++];
				if (c >= '0' && c <= '9') {
					bufdst[dofs++] = c;
				}
				else
					throw new NumberFormatException (getName());
			}

			// Fill zeros at the right
			while (zeroFill --> 0)
				bufdst[dofs++] = '0';
		} // if
	}	//metodo set

  //------------------------------------------------------------------------------------

/**
 * Obtem o valor formatado do field sem espacos, ou "" se o field estiver vazio.
 */
  public String getUIValue () {
    return (isEmpty() ? "" : toGui().trim());
  }

  //------------------------------------------------------------------------------------

} // Classe
