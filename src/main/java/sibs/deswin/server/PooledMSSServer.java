/*
 * Envelopes a request unless it already starts with 0x10 0x02. preExec returns which case applied,
 * and that value comes back to posExec as the action deciding how the reply is handled; an unknown
 * action is an error.
 */
package sibs.deswin.server;

import sibs.deswin.lib.com.PtcAsyncUtil;
import sibs.deswin.lib.io.ByteBuffer;

public class PooledMSSServer extends PooledComServer
{
	private static final int WAS_ENVELOPED = 0;
	private static final int NOT_ENVELOPED = 1;

	protected int preExec(ByteBuffer bb) throws Exception
	{
		byte[] buf = bb.getBuffer();
		int off = bb.getOffset();
		if (buf[off] == 0x10 && buf[off + 1] == 0x02) //ENVELOPED
		{
			return WAS_ENVELOPED;
		}
		//ENVELOPE THE REQUEST
		PtcAsyncUtil.putMessage(bb);
		return NOT_ENVELOPED;
	}

	protected ByteBuffer posExec(ByteBuffer bb, int action) throws Exception
	{
		if (WAS_ENVELOPED == action)
		{
			byte[] buf = bb.getBuffer();
			int off = bb.getOffset();
			// A request that arrived enveloped expects an enveloped reply, so bytes before the
			// first 0x10 0x02 pair are dropped, and a reply without the pair fails.
			if (buf[off] == 0x10 && buf[off + 1] == 0x02) return bb; //ENVELOPED

			//drop the bytes preceding the envelope start
			int len = bb.getLength();
			byte prev = 0;
			for (int pos = 0; pos < len; ++pos)
			{
				byte cur = buf[off + pos];
				if (0x10 == prev && 0x02 == cur)
				{
					// With offset 0, length 10 and the pair at indexes 2 and 3, pos is 3, so 8
					// bytes move from index 2 to 0 and the length becomes 8.
					System.arraycopy(buf, off + pos - 1, buf, off, len + off - (off + pos - 1));
					bb.setLength(len - (pos - 1));
					return bb;
				}
				prev = cur;
			}
			throw new Exception("PtcAsyncUtil.getMessage(bb)");
		}
		else if (NOT_ENVELOPED == action)
		{
			// Replies to requests enveloped here go through PtcAsyncUtil.getMessage, and a zero
			// result fails the call.
			if (0 == PtcAsyncUtil.getMessage(bb, true))
			{
				throw new Exception("PtcAsyncUtil.getMessage(bb)");
			}
		}
		else
		{
			throw new Exception("Unknown action:" + action);
		}
		return bb;
	}
}
