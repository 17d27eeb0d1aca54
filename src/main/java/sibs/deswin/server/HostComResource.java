package sibs.deswin.server;

import sibs.deswin.lib.com.IPersComConsumer;
import sibs.deswin.lib.com.PersClientConnection;
import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.resource.IComResource;
import sibs.deswin.lib.resource.SimpleResource;
import sibs.deswin.lib.util.Property;

/**
* Description: ligacao ao host (HstName, HstPort) de um recurso do pool.
* exec: envia a mensagem ao host e le a resposta no mesmo buffer (SimpleComResource).
* Como consumidor de uma ligacao do PersComServer, mantem uma ligacao ao host
* enquanto a do cliente durar e liberta-se quando esta termina.
**/
public class HostComResource extends SimpleResource implements IComResource, IPersComConsumer
{
	private PersClientConnection pcc = null;

	private SocketIO cltSio = null;

	private SocketIO hstSio = null;

	public void config(Property ppt) throws Exception
	{
		super.config(ppt);
		pcc = new PersClientConnection();
		pcc.setHostName(ppt.getItem("HstName"));
		pcc.setHostPort(Integer.parseInt(ppt.getItem("HstPort")));
	}

	public int exec(ByteBuffer bb) throws Exception
	{
		pcc.setLogStream(_log);
		pcc.exec(bb);
		return bb.getLength();
	}

	public void showConnectionStatus(PersConnection conn, SocketIO socket, int status)
	{
		if (PCON_CONNECT == status)
		{
			cltSio = socket;
			try
			{
				pcc.setLogStream(_log);
				hstSio = pcc.connect((SocketIO) null);
			}
			catch (Exception e)
			{
				_log.erro(getName(), e);
				socket.close();
			}
		}
		else if (PCON_DISCNCT == status && socket == cltSio)
		{
			closeHost();
			cltSio = null;
			unlock();
		}
	}

	public void dspMessage(SocketIO socket, ByteBuffer bb)
	{
		try
		{
			hstSio.write(bb);
			hstSio.read(bb);
			socket.write(bb);
		}
		catch (Exception e)
		{
			_log.erro(getName(), e);
			socket.close();
		}
	}

	public void stop() throws Exception
	{
		closeHost();
		super.stop();
	}

	private void closeHost()
	{
		if (null != hstSio)
		{
			hstSio.close();
			hstSio = null;
		}
	}
}
