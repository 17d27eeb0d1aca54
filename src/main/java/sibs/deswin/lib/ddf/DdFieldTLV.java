/*
 * Generic field kept as one or more TLV entries in a buffer shared with its owning Mensagem, set
 * by setOwner before writing or parsing. set writes tag and length at the message's next TLV
 * offset, lets the base class write the value there, then moves that offset past it. setBuffer
 * reads entries until it meets a tag no field of the message owns. Entry positions are tracked by
 * noc, atof and atlg, which recycle clears.
 */
package sibs.deswin.lib.ddf;

/**
 * Field TLV.
 */
public class DdFieldTLV extends DdFieldBase implements IDdFieldTLV {

	//=========================================================================

	private Mensagem msg = null;

	/** Numero de "ocorrencias" de sucessivos fields TLV com o mesmo codigo */
	/* ... ou, melhor, numero de times este field foi usado num set com ou sem setBuffer */
	private int noc = 0;

	/** Array com os offsets das ocorrencias */
	private int[] atof;

	/** Array com os comprimentos das ocorrencias */
	private int[] atlg;

	//=========================================================================

	public DdFieldTLV (int cod, int lgt) { this (0, cod, lgt); }

	public DdFieldTLV (int mod, int cod, int lgt) { super(mod, cod, lgt); }

	public void setOwner (final Mensagem pmsg) { msg = pmsg; }

	//-----------------------------------------------------------------------------------

	public final int initField (byte[] buf, int ofs) throws Exception {
		_buf = buf;
		// Only binds the buffer and clears the entry count; entries are placed later at the
		// message's running TLV offset.
		noc = 0;
		return ofs;
	}

	//-------------------------------------------------------------------------

	public final void set (String str) {
		addTLV();
		int tofs  = msg.getNextTLVOffset();
		int tcode = getCode();
		// The tag is one byte for codes up to 255 and two bytes above.
		int aux   = (tcode > 255) ? 2 : 1;
		// Write TAG field
		DdFHexaUtil.setBinValue(tcode, _buf, tofs, aux);
		tofs += aux;

		// Write Length field
		aux = (_lgt > 255) ? 3 : (_lgt > 127) ? 2 : 1;
		DdFHexaUtil.setBinValue(_lgt, _buf, tofs, aux);
		// Example: _lgt 200 needs two length bytes, and the first is overwritten with 0x81 to
		// announce one length byte after it.
		if (aux > 1) _buf[tofs] = (byte)(0x7F + aux); // 0x81/0x82: bytes de comprimento que se seguem
		_ofs = (tofs += aux);

		super.set(str);
		msg.setNextTLVOffset(_ofs + _lgt);
		// From the second entry on, this records the new entry; the earlier one was saved by
		// addTLV before being overwritten.
		if (noc > 1) { atof[noc-1] = _ofs; atlg[noc-1] = _lgt; }
	}

	//-------------------------------------------------------------------------

	private final void addTLV () {
		if (noc > 0) {
			int[] latof = new int[noc + 1], latlg = new int[noc + 1];
			int   i     = noc - 1;
			// Copies the first noc-1 recorded entries; slot noc-1 is then filled from the fields
			// still describing the previous entry.
			while (i-- > 0) { latof[i] = atof[i]; latlg[i] = atlg[i]; }
			atof = latof;
			atlg = latlg;
			atof[noc-1] = _ofs;
			atlg[noc-1] = _lgt;
		}
		++noc;
	}

	//-------------------------------------------------------------------------

	public final int setBuffer (byte[] buf, int ofs) {
		_buf = buf;
		int blgt  = buf.length;
		int tlgt, tagID;
		while (ofs < blgt) {
			tlgt  = (buf[ofs] | 0xffffffe0) == -1 ? 2 : 1;
			tagID = DdFHexaUtil.getBinValue(buf, ofs, tlgt);
			if (tagID == getCode()) {
				ofs = setTLVBuffer (buf, ofs+tlgt);
			} else {
				DdFieldBase tlv = msg.findTLVField(tagID);
				if (null != tlv)
					ofs = (tlv instanceof DdFieldTLV) ? ((DdFieldTLV)tlv).setTLVBuffer (buf, ofs+tlgt) : tlv.setBuffer (buf, ofs);
				else
					blgt = 0;
			}
		}
		return ofs;
	}

	//-------------------------------------------------------------------------

	private final int setTLVBuffer (byte[] buf, int ofs) {
		_buf = buf;

		addTLV();

		if ((buf[ofs] & 0x80) == 0x80) {
			// Long LV header
			int llgt = buf[ofs] & 0x7F;
			// Example: bytes 0x82 then two length bytes put _lgt in those two bytes and the value
			// three bytes after this offset.
			_ofs = ++ofs + llgt;
			_lgt = DdFHexaUtil.getBinValue (buf, ofs, llgt);

		} else {
			_lgt = buf[ofs++];
			_ofs = ofs;
		}

		if (noc > 1) { atof[noc-1] = _ofs; atlg[noc-1] = _lgt; }
		return _ofs + _lgt;
	}

	//-------------------------------------------------------------------------

	public final int  getFieldLength () {
		if (0 == noc)
			return (null != _buf) ? 0 : getTLVLength();

		int tlgt=0;
		for (int i=0; i<noc; i++) {
			if (noc > 1) { _ofs = atof[i]; _lgt = atlg[i]; }
			tlgt += getTLVLength();
		}

		return tlgt;
	}

	//-------------------------------------------------------------------------

	private final int getTLVLength () {
		// Encoded size is tag bytes plus length bytes plus value, e.g. code 0x9F02 with length 6
		// gives 2 + 1 + 6 = 9.
		return
			((getCode() > 255) ? 2 : 1) +
			((_lgt > 255) ? 3 : (_lgt > 127) ? 2 : 1) +
			_lgt;
	}

	//-------------------------------------------------------------------------

	public final boolean isEmpty () { return 0 == noc || super.isEmpty(); }

	//-------------------------------------------------------------------------

	public final void setOcorrencia (int oc) {
		// With a single entry _ofs and _lgt already point at it; otherwise oc must lie between 0
		// and noc-1.
		if (noc > 1) { _ofs = atof[oc]; _lgt = atlg[oc]; }
	}

	//-------------------------------------------------------------------------

	public final int getNumOcorrencias () { return noc; }

	//-------------------------------------------------------------------------

	public final void recycle () {
		super.recycle ();
		noc= 0;
		atof = null;
		atlg = null;
	}

	//=========================================================================

}
