package sibs.deswin.prt;

public class PrtReceptor extends PrtSessao
{
	protected PrtIlt newILT()
	{
		return new PrtIltReceptor();
	}
	protected void readRemoteMessage(byte[] buf,int ofs, int lgt)
		throws Exception
	{
		setLastMsgTimeStamp();
		PrtIltReceptor ilt = (PrtIltReceptor) getIlt(buf[ofs+9]);

		//	processar o comando
		switch(buf[ofs+8])
		{
			case 0x01:		// ECO - 01
			case 0x02:		// ECO - 02
			case 0x07:		// Mensagem
				ilt.reqToClient(buf,ofs,lgt);
				break;
			case 0x05:		//	Reset da ILT.
				ilt.reset(buf,ofs,lgt);
				break;
			case 0x11:		//	Inicio de Sessão
				inicializaILTS();
				byte[] aux = new byte[3];
				aux[0] = (byte)getNumILTS();
				aux[1] = 0;
				aux[2] = 1;
				ilt.sendSessionResponse(buf,ofs,lgt,aux);
				ilt.setEstadoSessao(16,(int) aux[0]);
				clienteInfoStatus();
				break;
			case 0x21:		//	Inicio de Codigo (Cliente)
				ilt.sendSessionResponse(buf,ofs,lgt);
				ilt.setEstadoSessao(0,getNumILTS());
				break;
			case 0x30:		//	Paragem de Tráfego
				ilt.setEstadoTrafego(0);
				break;
			case 0x40:		//	Inicio de Tráfego
				ilt.setEstadoTrafego(16);
				clienteInfoStatus();
				break;
			case 0x50:		//	Echo para iniciar o Tráfego (Servidor)
				if (ilt.getEstadoTrafego() != 17)
				{//	Responder com a Mensagem de EstadoTráfego.
				}
				startTrafic();
				clienteInfoStatus();
				break;
			case 0x51:		//	ECHO - 0x51
				if (!isHdrInfo())
					setHeader(buf,ofs);
				ilt.sendSessionResponse(buf,ofs,lgt,getSessionInfoStatus());
				break;
			case 0x70:		//	Final de Sessão
				ilt.setEstadoSessao(17,getNumILTS());
				break;
			default:
				break;
		}
	}
	
	public int readClient(IPrtCliente obj, byte[] buffer, int ofs,int lgt)
		throws Exception
	{
		PrtUtil.logCLTReceptor(_log, "CLT:RRSP:", buffer, ofs, lgt);
		vldIntegridadeMensagem(buffer, ofs, lgt);
		//	Responder ao prtClient
		if (lgt <= 12 )
		//	Nesta fase ou houve um erro ou foi enviado apenas a ILT
			throw new Exception("CLT:RRSP:Invalid Message Length");
		
		PrtIltReceptor ilt = (PrtIltReceptor) getIlt(buffer[ofs+9]);
		ilt.rspToRemote(buffer,ofs,lgt);
		return 0;
	}
	public void writeClient(IPrtCliente pclt, byte[] buf,
		int ofs, int lgt) throws Exception
	{
		pclt = prtClient;
		if (null == pclt)
		{
			_log.warn("CLT:WRQT:SESS:Null");
			return;
		}
		PrtUtil.logCLTReceptor(_log, "CLT:WRQT:", buf, ofs, lgt);
		pclt.write(this,buf,ofs,lgt);
	}
	
	public void openSession()
		throws Exception
	{
		startTrafic();
	}
	public void startTrafic()
		throws Exception
	{
		PrtIlt ilt = getIlt(0);
		ilt.sendSessionCommand(0x41);	//	Inicio de Tráfego (Cliente)
		ilt.setEstadoTrafego(1);
	}
	public void stopTrafic()
		throws Exception
	{
		PrtIlt ilt = getIlt(0);
		ilt.sendSessionCommand(0x31);	//	Fim de Tráfego (Cliente)
		ilt.setEstadoTrafego(17);
	}
	public void closeSession()
		throws Exception
	{
		PrtIlt ilt = getIlt(0);
		ilt.sendSessionCommand(0x71);	//	Fim de sessão (Cliente)
		ilt.setEstadoSessao(17,getNumILTS());
	}
	public int getNumFreeILTS()
	{
		//	Servidor, não temos informação
		return 0;
	}
	public boolean isReadyToSendMessages()
	{
		//	Servidor, não temos informação
		return false;
	}
}
