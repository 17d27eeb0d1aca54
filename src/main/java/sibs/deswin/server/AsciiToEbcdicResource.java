/*
 * Converts each request buffer from ASCII to EBCDIC in place before the wrapped resource runs, and
 * converts the reply back afterwards.
 */
package sibs.deswin.server;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.AscEbc;

public class AsciiToEbcdicResource extends SimpleComResource
{
	
	protected ByteBuffer preExec(ByteBuffer bb)
	  {
		AscEbc.toEbc(bb.getBuffer(),bb.getOffset(),bb.getLength());
		return bb;
	  }
	protected ByteBuffer posExec(ByteBuffer bb)
	  {
		AscEbc.toAsc(bb.getBuffer(),bb.getOffset(),bb.getLength());
		return bb;
	  }

}
