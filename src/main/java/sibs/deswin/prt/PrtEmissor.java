/*
 * Acts as the requesting side of a session: remote messages go through readRemoteMessage, which
 * uses the message type byte to change the addressed ILT's traffic or session state, reply to the
 * peer, or pass a data response back to the client. Client requests arrive through readClient or
 * putRequestAsync, which try ILTs 1 to getNumILTS in order and use the first that accepts. ILT 0
 * carries the session-level open and close commands. After each receive cycle, recMensagens asks
 * the ILTs to resend pending requests, but only when the session is writable, traffic is active
 * and the session is not closed.
 */
package sibs.deswin.prt;

/**
  * <p>Title: PrtEmissor </p>
  * <p>Description: sessao com ILTS como emissores de pedidos.
  *  Recebe os pedidos dos clientes, coloca-os num ILT livre e
  *  devolve as respostas ao cliente.
  * </p>
  */
public class PrtEmissor extends PrtSessao
{
  public PrtEmissor()
  {
  }
  /**
   * Supplies PrtIltEmissor instances, and the casts of getIlt results in this class rely on that
   * type.
   */
  protected PrtIlt newILT()
  {
   return new PrtIltEmissor();
  }
  /**
   * readRemoteMessage: classe generica - codigo especializavel.
   * processa a recepcao de mensagens.
   * 0 = MSGD.RSP | 4 = RRST-ILT
   * 16 = ROPN-SES | 32 = RCLO-SES
   * 49 = STOP-TRF | 65 = STRT-TRF
   * 80 = RECH-TST | 81 = ECHO-TST
   * 113 = REQT-CLS
   */
  protected void readRemoteMessage(byte []buffer, int ofs, int lgt) throws Exception
  {
    // The timestamp is refreshed before dispatch, so any received message counts as activity,
    // including types that match no case.
    setLastMsgTimeStamp();
    // The ILT is picked by the number in the message header; a type byte that matches no case does
    // nothing.
    PrtIltEmissor ilt = (PrtIltEmissor)getIlt(buffer[ofs+_NDX_NUMILT]);
    switch (buffer[ofs+_NDX_TIPMSG])
    {
    case _PRT_STOP_TRAF: // - STOP-TRF
      ilt.sendSessionResponse(buffer,ofs,lgt);
      ilt.setEstadoTrafego(_PRT_TRAF_SUSP);
      clienteInfoStatus();
      break;
    case _PRT_START_TRAF: // - STRT-TRF
      ilt.sendSessionResponse(buffer,ofs,lgt);
      ilt.setEstadoTrafego(_PRT_TRAF_ACTIVE);
      clienteInfoStatus();
      // When traffic restarts on a session that is already open, pending requests are resent as a
      // hot-start; otherwise an open is requested.
      int es = ilt.getEstadoSessao();
      if(_PRT_SESS_OPEN == es)
         verificaIltsPendentes(1); // hot-start
      else
         openSession();
      break;
    case _PRT_RRSET_SILT: // - RRS-ILT
      ilt.reset(buffer,ofs);
      break;
    case _PRT_RECHO_TEST: // - RET
      // The second byte after the header is stored as the traffic state; openSession then sends
      // only if that state is active.
      ilt.setEstadoTrafego(buffer[ofs+_NDX_HDRSZE+1]);
      openSession();
      clienteInfoStatus();
      break;
    case _PRT_ECHO_TEST: // - ECHO-TST
      // The header is captured once, from the first echo test received while none is stored.
      if(!isHdrInfo())
        setHeader(buffer,ofs);
      ilt.sendSessionResponse(buffer,ofs,lgt,getSessionInfoStatus());
      break;
    case _PRT_ROPEN_SESS: // ROPN-SES
      // The open reply counts only when the second data byte is zero; the first data byte gives
      // the ILT count, and the ILTs are reinitialised before the session is marked open.
      if(0 == buffer[ofs+_NDX_HDRSZE+1])
      {
        setNumILTS(buffer[ofs+_NDX_HDRSZE]);
        inicializaILTS();
        ilt.setEstadoSessao(_PRT_SESS_OPEN,getNumILTS());
        clienteInfoStatus();
      }
      break;
    case _PRT_RCLOS_SESS:  // - RCLO-SES
      ilt.setEstadoSessao(_PRT_SESS_CLOSED,getNumILTS());
      clienteInfoStatus();
      break;
    case _PRT_REQT_CLOS: // REQT-CLS
      ilt.sendSessionResponse(buffer,ofs,lgt);
      closeSession();
      break;
    case _PRT_DADOS_RESP: // normal
      ilt.rspToClient(buffer,ofs,lgt);
      break;
    };
  }
  /**
   * Acts only when ILT 0 has active traffic and the session is closed or awaiting open; it sends
   * the configured ILT count as one byte and marks the session as awaiting open, so repeated calls
   * while waiting send the open again.
   */
  public void openSession() throws Exception
  {
    PrtIlt ilt = getIlt(0);
    if(_PRT_TRAF_ACTIVE == ilt.getEstadoTrafego())
    {
      int es = ilt.getEstadoSessao();
      if( ( _PRT_SESS_CLOSED == es ) || (_PRT_SESS_WROPEN == es) )
      {
        byte[] aux = new byte[1];
        aux[0] = (byte)niltsCFG;
        niltsSES = niltsCFG;
        ilt.sendSessionCommand(_PRT_OPEN_SESS,aux);
        ilt.setEstadoSessao(_PRT_SESS_WROPEN,aux[0]);
      }
    }
  }
  public void closeSession() throws Exception
  {
   PrtIlt ilt = getIlt(0);
   // 1:Hot-Start 2:Freeze/Stop-traffic
   if( ! verificaIltsPendentes(2)) // verifica os ilts para reenviar
   {
    // The close command is sent only when no ILT took the freeze event (type 2) to resend a
    // pending request.
    ilt.sendSessionCommand(_PRT_CLOSE_SESS);
    ilt.setEstadoSessao(_PRT_SESS_WRCLOS,getNumILTS());
   }
  }
  public void recMensagens() throws Exception
  {
    // A receive cycle may have freed ILTs, so waiting requests get another try (event 0).
    super.recMensagens();
    if(isReady())
      verificaIltsPendentes(0); // tenta enviar pedidos
  }
  private boolean isReady()
  {
   return(isWritable() && _PRT_TRAF_ACTIVE == getEstadoTrafego() &&
           _PRT_SESS_CLOSED != getEstadoSessao());
  }
  /**
   * Pede a cada ILT que reenvie o seu pedido pendente.
   * @return boolean true se algum ILT efectuou a operação
   * @exception Exception
   */
  // eventType: 0:tentar novo ILT / 1:Hot-Start / 2:Freeze/Stop-traffic
  protected boolean verificaIltsPendentes(int eventType) throws Exception
  {
    // The |= keeps the loop going after a true result, so every ILT from 1 up gets the event; ILT
    // 0 is skipped.
    boolean rc = false;
    int numILTS = getNumILTS();
    for(int i=1;i<=numILTS;i++)
    {
      rc |= ((PrtIltEmissor)getIlt(i)).reenviaPedido(eventType);
    }
    return rc;
  }
  public int readClient(IPrtCliente clt,byte [] buffer,int ofs, int lgt) throws Exception
  {
    // The first byte selects the request kind: 0 is an ILT reset, 1 is a request, and any other
    // value is logged and returns 5.
    if(0 == buffer[ofs])
    {
      PrtUtil.logRESET(_log,"CLT:RSTI:",buffer,ofs+_OFS_KPM,lgt);
      // A reset message begins at _OFS_KPM inside the client buffer, and its integrity is checked
      // before its ILT number is used.
      vldIntegridadeMensagem(buffer, ofs+_OFS_KPM, lgt - _OFS_KPM);
      PrtIltEmissor ilt = (PrtIltEmissor)getIlt(buffer[ofs+_OFS_KPM+_NDX_NUMILT]);
      ilt.reset(buffer, ofs+_OFS_KPM);
      return 0;
    }else
    if(1 == buffer[ofs])
    {
      boolean flgAsync = false;
      int flgenvio = _NOILTAVAILABLE;
      _log.infoHexa("CLT:REQT",buffer,ofs,_CLTREQ_HDRSZE);
      // Result codes are 4 when not writable, 3 when the session is not ok, _NOILTAVAILABLE when
      // every ILT refuses, and 0 when the request was placed.
      if( ! isWritable())
        flgenvio = 4;
      else
      if( ! isSessionOk())
        flgenvio = 3;
      else
      {
        int numILTS = getNumILTS();
        for(int i=1;_NOILTAVAILABLE == flgenvio && i<=numILTS;i++)
        {
          PrtIltEmissor ilt = (PrtIltEmissor)getIlt(i);
          if(ilt.colocaPedido(clt, buffer, ofs,lgt,flgAsync))
            flgenvio = 0;
        }
      }
      // A positive code is sent back to the client only if byte 3 lacks the _EMI_PED_NACKERR bit;
      // the request header is reused in place, with byte 0 set to 0 and byte 3 holding the code.
      if(  (flgenvio > 0 ) && (0 == (buffer[ofs+3] & _EMI_PED_NACKERR)) )
      {
        buffer[ofs+0]=0;
        buffer[ofs+3]=(byte)flgenvio; // para notificar
        clt.write(this,buffer,ofs,_CLTREQ_HDRSZE-2);
        _log.infoHexa("CLT:WACK",buffer,ofs,_CLTREQ_HDRSZE-2);
      }
      return flgenvio;
    }else // desconhecido
    {
      _log.infoHexa("CLT:READ",buffer,ofs,lgt);
      return 5;
    }
  }
  public void writeClient(IPrtCliente pclt,byte [] buf,int ofs, int lgt) throws Exception
  {
    // With no client given, the session's prtClient is used, and if that is also null the response
    // is dropped with a warning.
    if(null == pclt)
    {
      pclt = prtClient;
      if(null == pclt)
      {
        _log.warn("CLT:WRSP:SESS:Null");
        return;
      }
    }
    _log.infoHexa(PrtUtil.getToken("CLT:WRSP",buf,ofs+_OFS_KPM),buf,ofs,lgt);
    pclt.write(this,buf,ofs,lgt);
  }
  public PrtIltEmissor putRequestAsync(IPrtCliente clt, byte[] buffer, int ofs,int lgt) throws Exception
  {
   // Unlike readClient, this writes no acknowledgement; it returns null for a non-request byte, an
   // unusable session, or when every ILT refuses.
   if(1 == buffer[ofs])
   {
     _log.infoHexa("CLT:REQT",buffer,ofs,lgt);
     if(isWritable() && isSessionOk())
      for(int i=1,numILTS=getNumILTS();i<=numILTS;i++)
       {
        PrtIltEmissor ilt = (PrtIltEmissor)getIlt(i);
        if(ilt.colocaPedido(clt, buffer, ofs,lgt,true))
          return ilt;
       }
   }
   return null;
  }
  public void resetILTbyMonitor(int nilt) throws Exception
  {
   ((PrtIltEmissor)getIlt(nilt)).resetByMonitor();
  }
  /**
   * True only when isReady holds and some ILT from 1 up is free; an exception from getIlt reads as
   * false.
   */
  public boolean isReadyToSendMessages()
  {
   if( ! isReady())
     return false;
   int numILTS = getNumILTS();
   try
   {
    for(int i=1;i<=numILTS;i++)
      if(getIlt(i).isFree())
        return true;
   }catch(Exception e)
   {
    return false;
   }
   return false;
  }
}
