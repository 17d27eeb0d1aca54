/*
 * Binds a pooled resource to each newly connected socket as its consumer, then routes that
 * connection's later status changes and messages to it.
 */
package sibs.deswin.server;

import sibs.deswin.lib.com.IPersComConsumer;
import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.io.ByteBuffer;

public class PersComServer extends ResourceServer
{
	/**
	* Method: showConnectionStatus
	**/
	public void showConnectionStatus(PersConnection conn, SocketIO socket, int status)
	{
	  if(socket.isConnected())
	  {
		try
		{
		  // If no resource can be taken or the consumer fails, the connection is closed.
		  IPersComConsumer con = (IPersComConsumer)getResource();
		  // o recurso do pool fica consumidor da ligacao enquanto ela durar
		  socket.setConsumer(con);
		  con.showConnectionStatus(conn, socket, status);
		}
		catch(Exception e)
		{
		  socket.close();
		}
	  }
	  else
	  {
		// close/fault etc.
		IPersComConsumer con = (IPersComConsumer)socket.getConsumer();
		if(null != con)
		{
		  con.showConnectionStatus(conn, socket, status);
		}
	  }
	}
  
	/**
	* Method: dspMessage
	*
	* @see ResourceServer#dspMessage
	**/
	public void dspMessage(SocketIO socket, ByteBuffer bb)
	{
	  IPersComConsumer con = (IPersComConsumer)socket.getConsumer();
	  con.dspMessage(socket, bb);
	}

}
