/*
 * Converts a leading span of the request to EBCDIC, chosen by its first bytes, and keeps that span
 * in lgtToAsc so posExec converts the reply back the same way.
 */
package sibs.deswin.server;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.AscEbc;

public class HEBCResource extends SimpleComResource
{
	private int lgtToAsc = 0;
	
	protected ByteBuffer preExec(ByteBuffer bb)
	  {
		byte buf[] = bb.getBuffer();
		int off = bb.getOffset();
		if (buf[off] >= 'A' && buf[off] <= 'Z')
		{
		  // HEBC turn to EBCDIC
		  int skip = 4;
		  // A first byte of 'P', 'A' or 'V', or a 'F600' prefix, converts four bytes; any other
		  // capital converts the whole buffer and is stored as -1.
		  if (80 != buf[off] && 65 != buf[off] && 86 != buf[off])
		  {
			// 'F600'
			if (70 != buf[off] || 54 != buf[off+1] || 48 != buf[off+2] || 48 != buf[off+3])
			{
			  skip = bb.getLength();
			  lgtToAsc = -1;
			}
			else
			{
			  lgtToAsc = skip;
			}
		  }
		  else
		  {
			lgtToAsc = skip;
		  }
		  AscEbc.toEbc(bb.getBuffer(),bb.getOffset(),skip);
		}
		else
		{
		lgtToAsc = 0;
		}
		return bb;
	  }
	protected ByteBuffer posExec(ByteBuffer bb)
	  {
		// Zero means the request did not start with a capital letter.
		if(0 == lgtToAsc) return bb;

		// For -1, the whole reply is converted, using the reply's own length.
		int skip = bb.getLength();
		if(lgtToAsc > 0)
		{
		  skip = lgtToAsc;
		}
		AscEbc.toAsc(bb.getBuffer(),bb.getOffset(),skip);
		return bb;
	  }

}
