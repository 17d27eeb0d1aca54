/*
 * Mock responder that answers any request containing the AMlive1 message type with one of three
 * randomly chosen AMlive2 replies and sends nothing for other requests. dspMessage decodes the
 * buffer's valid bytes as text, gets the reply from generateCarrekerResponse, copies it into the
 * same buffer at its offset and writes it back; any exception empties the buffer and closes the
 * socket.
 */
package sibs.deswin.server;

import java.util.Random;

import sibs.deswin.lib.com.SimpleServer;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;

/**
* Description: Carreker Mockup
**/


public class CarrekerServer extends SimpleServer
{
	public void dspMessage(SocketIO socket, ByteBuffer bb)
	{
		try
		{
			String command = generateCarrekerResponse(new String(bb.getBuffer(),bb.getOffset(),bb.getLength()));
			if(null != command)
			{
				int len = command.length();
				byte[] buf = bb.getBuffer(len);
				byte[] cmd = command.getBytes();
				// The reply's character count is used as its byte count, which holds because the
				// replies are plain ASCII text.
				System.arraycopy(cmd,0,buf,bb.getOffset(),len);
				socket.write(bb);
				
			}
		}
		catch (Exception e)
		{
			bb.setLength(0);
			socket.close();
		}
	}

	/**
*|[MTYP]="AMlive1"|
*  -> |[MTYP]="AMlive2"  [HOLD]="0"|
*  -> |[MTYP]="AMlive2"  [HOLD]="1"|
*  -> |[MTYP]="AMlive2"  [HOLD]="0" [MKEY]="1"|
	 **/
	private final static Random rnd = new Random(System.currentTimeMillis());

	private static String generateCarrekerResponse(String received)
	{
		if(isAMlive1(received))
		{
			// nextInt(3) yields 0, 1 or 2, so every AMlive1 request gets a reply, and the
			// reposition reply always carries MKEY 1.
			switch (rnd.nextInt(3))
			{
				case 0:
				{
					return formatLiveNoWaitToFep();
				}
				case 1:
				{
					return formatLiveWaitToFep();
				}
				case 2:
				{
					return formatLiveRepositionToFep(1);
				}
			}
		}
		return null;
	}

	private static boolean isAMlive1(String str)
	{
		int idx = str.indexOf("[MTYP]=\"AMlive1\"");
		if (idx != -1)
		{
			return true;
		}
		return false;
	}

	private static String formatLiveNoWaitToFep()
	{
		return new String("[MTYP]=\"AMlive2\" [HOLD]=\"0\"");
	}

	private static String formatLiveWaitToFep()
	{
		return new String("[MTYP]=\"AMlive2\" [HOLD]=\"1\"");
	}

	private static String formatLiveRepositionToFep(int mkey)
	{
		return new String("[MTYP]=\"AMlive2\" [HOLD]=\"0\" [MKEY]=\"" + mkey + "\"");
	}
}
