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
		// The ILT number byte is read before the switch, and getIlt throws unless it lies in
		// 0..niltsSES, so a bad number ends the message here.
		PrtIltReceptor ilt = (PrtIltReceptor) getIlt(buf[ofs+_NDX_NUMILT]);

		//	processar o comando
		switch(buf[ofs+_NDX_TIPMSG])
		{
			case _PRT_DADOS_ORIG:		// ECO - 01
			case _PRT_DADOS_REPT:		// ECO - 02
			case _PRT_DADOS_NOTF:		// Mensagem
				ilt.reqToClient(buf,ofs,lgt);
				break;
			case _PRT_RESET_SILT:		//	Reset da ILT.
				ilt.reset(buf,ofs,lgt);
				break;
			case _PRT_OPEN_SESS:		//	Inicio de Sessão
				// ILTs 1..n are re-initialised before the reply, and aux[0] carries the current
				// ILT count back to the remote side.
				inicializaILTS();
				byte[] aux = new byte[3];
				aux[0] = (byte)getNumILTS();
				aux[1] = 0;
				aux[2] = 1;
				ilt.sendSessionResponse(buf,ofs,lgt,aux);
				// The session is marked open only after the response has been sent.
				ilt.setEstadoSessao(_PRT_SESS_OPEN,aux[0]);
				clienteInfoStatus();
				break;
			case _PRT_CLOSE_SESS:		//	Inicio de Codigo (Cliente)
				ilt.sendSessionResponse(buf,ofs,lgt);
				ilt.setEstadoSessao(_PRT_SESS_CLOSED,getNumILTS());
				break;
			case _PRT_RSTOP_TRAF:		//	Paragem de Tráfego
				ilt.setEstadoTrafego(_PRT_TRAF_SUSP);
				break;
			case _PRT_RSTRT_TRAF:		//	Inicio de Tráfego
				ilt.setEstadoTrafego(_PRT_TRAF_ACTIVE);
				clienteInfoStatus();
				break;
			case _PRT_RECHO_TEST:		//	Echo para iniciar o Tráfego (Servidor)
				if (ilt.getEstadoTrafego() != _PRT_TRAF_WRSTOP)
				{//	Responder com a Mensagem de EstadoTráfego.
				}
				startTrafic();
				clienteInfoStatus();
				break;
			case _PRT_ECHO_TEST:		//	ECHO - 0x51
				// setHeader never sets bHdrInfo, so with no configured header every echo adopts
				// the incoming header again.
				if (!isHdrInfo())
					setHeader(buf,ofs);
				ilt.sendSessionResponse(buf,ofs,lgt,getSessionInfoStatus());
				break;
			case _PRT_RRQT_CLOS:		//	Final de Sessão
				ilt.setEstadoSessao(_PRT_SESS_WRCLOS,getNumILTS());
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
		if (lgt <= _NDX_HDRSZE )
		//	Nesta fase ou houve um erro ou foi enviado apenas a ILT
			throw new Exception("CLT:RRSP:Invalid Message Length");
		
		PrtIltReceptor ilt = (PrtIltReceptor) getIlt(buffer[ofs+_NDX_NUMILT]);
		ilt.rspToRemote(buffer,ofs,lgt);
		return 0;
	}
	public void writeClient(IPrtCliente pclt, byte[] buf,
		int ofs, int lgt) throws Exception
	{
		// The argument is always replaced by the session's own client.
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
		// Session commands always go through ILT 0.
		PrtIlt ilt = getIlt(0);
		ilt.sendSessionCommand(_PRT_START_TRAF);	//	Inicio de Tráfego (Cliente)
		ilt.setEstadoTrafego(_PRT_TRAF_WRSTRT);
	}
	public void stopTrafic()
		throws Exception
	{
		PrtIlt ilt = getIlt(0);
		ilt.sendSessionCommand(_PRT_STOP_TRAF);	//	Fim de Tráfego (Cliente)
		ilt.setEstadoTrafego(_PRT_TRAF_WRSTOP);
	}
	public void closeSession()
		throws Exception
	{
		PrtIlt ilt = getIlt(0);
		ilt.sendSessionCommand(_PRT_REQT_CLOS);	//	Fim de sessão (Cliente)
		ilt.setEstadoSessao(_PRT_SESS_WRCLOS,getNumILTS());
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
