package sibs.deswin.prt;

import java.io.File;
import java.io.RandomAccessFile;

import sibs.deswin.lib.com.IPersComConsumer;
import sibs.deswin.lib.com.PersConnection;
import sibs.deswin.lib.com.PersConnectionFactory;
import sibs.deswin.lib.com.SocketIO;
import sibs.deswin.lib.dba.DbaConnectAdapter;
import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.resource.SimpleResource;
import sibs.deswin.lib.strutil.StrUtil;
import sibs.deswin.lib.util.AsciiEbcdicConverterFactory;
import sibs.deswin.lib.util.IAsciiEbcdicConverter;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.PackUnpack;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

/**
 * Base session with one ILT array. Entry 0 holds the session and traffic state, and entries
 * 1..niltsSES carry the data traffic.
 */
public abstract class PrtSessao
extends SimpleResource
implements IPrtConstantes, IPersComConsumer
{
	//	KEEPHANDLE que é criado directamente na BD
	private static IPrtIltKeep KEEPILTDB;

	//	Ligacao Aberta com a aplicacao remota
	private PersConnection remotePersConnection;
	
	//	SocketIO de ligação com a aplicação remota
	private SocketIO sockIO;
	
	//	número de ILT da sessão.
	protected int   niltsSES	= 1;
	//	número de ILT da configuração
	protected int	niltsCFG	;
	
	//	Array de ILTS (ILT0,ILT1,ILT2,...)
	protected PrtIlt Ilts[] = null;

	//	Objecto entre a sessão o suporte de guardar o keep
	private IPrtIltKeep iPrtIltKeep = null;
	
	//	Header da sessão (Ascii)
	private String hdrSES = null;
	
	//	Cabeçalho na comunicação com a aplicação remota (EBCDIC)
	private byte[] sndhdr = null;
	private byte[] rcvhdr = null;
	
	//	conversor Ascii Ebcdic
	private IAsciiEbcdicConverter cvtAsciiEbcdic = null;

	//	se a sessão é emissora
	private boolean isEmissor = false;

	//	se tem informação de sessão
	private boolean bHdrInfo = false;

	private File kpmFile = null;
	protected IPrtCliente prtClient = null;

	//	Marca de referencia para verificar
	//	a ultima vez que chegou uma mensagem
	private long lastMsgTimeStamp;
	//	número de ECHO enviados
	private int nbrEcho = 0;

	/**
	 * With no "logroot", logs go to a "logs" folder beside the resource file, under a subfolder
	 * named by the key. For example, "cfg/x.cfg" with key S1 gives "cfg/logs/S1".
	 */
	public final void config(Property ppt)
		throws Exception
	{
		//	Colocar a resource
		String file = ppt.getItem("rsccfg");
		//	Se resource directory tratar o resource file
		if (null != ppt.getItem("rscdir"))
			file = new File(ppt.getItem("rscdir"),file).getAbsolutePath();
		PropertyFile ppf = new PropertyFile(file);
		
		//	Colocar o LogStream
		String prm = ppt.getItem("logroot");
		if (null != prm)
			prm = new File(prm).getAbsolutePath();
		else
		{
			prm = ppf.getFile().getParent();
			if (null == prm)
				prm = ".";
			prm = new File(prm,"logs").getAbsolutePath();
		}

		File logroot = new File(prm,ppt.getKey());
		logroot.mkdirs();

		setLogStream(new LogStream(logroot,LogStream.FILE));
		
		// A missing or non-numeric "dbg" leaves the debug level unchanged.
		try{ _log.setDebug(Integer.parseInt(ppt.getItem("dbg"))); }
		catch(Exception ignore) {  }
		
		try{
			prm = ppt.getItem("flush");
			_log.setWriteFlush(null != prm && prm.equalsIgnoreCase("true"));
		}
		catch(Exception ignore) {  }

		//	configurar a sessão
		config(ppf,ppt);
	}
	public void config(PropertyFile ppf, Property ppt)
		throws Exception
	{
		//	Configuração especifica da resource
		super.config(ppt);
		
		//	Emissor ou receptor...decidir
		isEmissor = this instanceof PrtEmissor;
		
		// From here on ppt is the section named after the key, not the item passed in.
		ppt = (Property) ppf.getProperty(ppt.getKey());
		//	Determinar o ficheiro KEEPHANDLE
		if (null == KEEPILTDB)
			kpmFile = new File(ppf.getFile().getParent(),ppt.getKey() + ".kpm");

		_log.info(_PRT_VERSION);

		//	tratar a configuracao
		//	Verificar o parametro que controla e numero maximo de ILT's
		boolean wppf = false;
		String aux = ppt.getItem(_CFG_MAXILT);
		// A missing or non-numeric ILT count becomes "01", and the file is rewritten below.
		try{ Integer.parseInt(aux); }
		catch(Exception ignore)
		{ ppt.setItem(_CFG_MAXILT,"01"); wppf=true; }
		//	Verificar o tipo de dados
		//	Caracteres..converter para EBCDIC
		//	Binarios..nao converter para EBCDIC
		aux = ppt.getItem(_CFG_APLDTA);
		if (null == aux) aux = "?";
		aux = aux.toUpperCase();
		// Any value starting with "E" that is not one of the three names uses converter code 0.
		if (aux.startsWith("E"))	//	Assumir EBCDIC
		{
			int code= 0;
			if (aux.equalsIgnoreCase("EBCDIC"))
				code = 0;
			else if (aux.equalsIgnoreCase("EBCDIC-LATIN1"))
				code = 1;
			else if (aux.equalsIgnoreCase("EBCDIC-LATIN2"))
				code = 2;
			cvtAsciiEbcdic = AsciiEbcdicConverterFactory.getInstance(code);
		}
		else if (aux.startsWith("B") || aux.startsWith("A"))
		{
		}
		else
			{ ppt.setItem(_CFG_APLDTA,"BINARY"); wppf=true; }
		//	Verificar o header ascii
		aux = ppt.getItem(_CFG_SNDHDR);
		if (null == aux)
			{ ppt.setItem(_CFG_SNDHDR,""); wppf=true; }
		//	Obter o cliente configurado
		try
		{
			prtClient = 
				SimplePrtClient.getClient(
					(Property) ppf.getProperty(ppt.getKey() + ".client"));
		}
		catch(Exception e)
		{
			_log.erro(e.toString());
		}
		//	Escrever o Property para ficheiro
		if (wppf) ppf.writeTo();
		
		//	iniciar com o header original
		hdrSES = ppt.getItem(_CFG_SNDHDR);
		// A blank header means no session info, and sixteen zeros stand in until a header arrives.
		bHdrInfo = hdrSES.trim().length()>0;
		if (!bHdrInfo)	hdrSES = "0000000000000000";
		
		//	determinar o número de ILT's
		try{ niltsSES = Integer.parseInt(ppt.getItem(_CFG_MAXILT)); }
		catch(Exception ignore){ niltsSES = 1; }
		// niltsCFG keeps the configured count, while niltsSES can later only shrink through
		// setNumILTS.
		niltsCFG = niltsSES;
		
		remotePersConnection = PersConnectionFactory.getPersConnection(ppf,ppt.getKey());
	}

	public void start()
		throws Exception
	{
		//	o keephandle é criado no start:
		//	em BD é partilhado, senão usa ficheiro
		if (null != KEEPILTDB)
			iPrtIltKeep = KEEPILTDB;
		else
		{
			iPrtIltKeep = new PrtIltKeepRAF();
			iPrtIltKeep.setKeepHandle(new RandomAccessFile(kpmFile,"rw"));
		}
	
		//	tratar o hdrSES
		String phdr = StrUtil.pack(hdrSES);
		sndhdr = phdr.getBytes("ISO-8859-1");
		//	SEND-> sndhdr
		//	RECV-> {RSI,RDI,x[3],y[3],ASCII} RCHK
		//	mas faço rcvhdr já preparar ao receber a primeira pergunta
		rcvhdr = new byte[sndhdr.length];
		System.arraycopy(sndhdr,0,rcvhdr,0,rcvhdr.length);
		//	As primeira mensagem vem com o header warpped
		System.arraycopy(sndhdr,0,rcvhdr,3,3);	//	RDI
		System.arraycopy(sndhdr,3,rcvhdr,0,3);	//	RSI

		// One more entry than the ILT count, because index 0 is the session-control ILT.
		Ilts = new PrtIlt[niltsSES+1];
		for (int i=0; i< Ilts.length; i++)
		{
			PrtIlt ilt =  newILT();
			Ilts[i] = ilt;
			ilt.setNumIlt(i);
			ilt.setPrtSession(this);
			ilt.setLogStream(_log);
			ilt.start();
			if (0 == i)
			{
				//	Ler o numero de ilts guardado
				int nilts  =  ilt.getNumIlts();
				// The count saved by ILT 0 can only lower niltsSES, so the array built above stays
				// large enough.
				if (0 != nilts)	setNumILTS(nilts);
			}
		}
		remotePersConnection.setLogStream(_log);
		connect();

		//	Colocar no ALM
		PrtSessionContainer.add(this);

		//	Este caso é quando é feito no config, ou o cliente de antes do stop
		if (null != prtClient)
			addClient(prtClient);

		super.start();
	}
	public void stop()
		throws Exception
	{
		iPrtIltKeep.close();
		//	fecha tambem a ligacao aceite de uma receptora
		disconnect();
		//	Remover do ALM
		PrtSessionContainer.remove(this);

		//	o cliente fica para o start o registar de novo
		IPrtCliente clt = prtClient;
		if (null != clt)
			removeClient(clt);
		// removeClient cleared prtClient, and it is put back so the next start registers it again.
		prtClient = clt;

		super.stop();
	}
	public void recycle()
		throws Exception
	{
		stop();
		//	o connect do start so liga depois de terminarem as threads da ligacao
		while (remotePersConnection.getThdCount() > 0) Thread.sleep(100);
		start();
	}
	
	protected IPrtIltKeep getKeepHandle()
	{
		return iPrtIltKeep;
	}
	
	protected byte[] getSendHeader()
	{
		return sndhdr;
	}
	
	public void addClient(IPrtCliente obj)
		throws Exception
	{
		prtClient = obj;
		prtClient.add(this);
		//	Caso o clente seja adicionado depois
		//	ter que informar o estado da sessão
		clienteInfoStatus(prtClient);
		_log.info("CLT:SADD:" + obj);
	}

	public PrtIltEmissor putRequestAsync(IPrtCliente obj, byte[] buf, int ofs,int lgt)
		throws Exception
	{throw new NoSuchMethodError();}

	public  abstract int  readClient(IPrtCliente obj, byte[] buffer, int ofs,int lgt)
		throws Exception;

	public abstract void writeClient(IPrtCliente pclt, byte[] buf,
		int ofs, int lgt)
		throws Exception;

	public void removeClient(IPrtCliente obj)
		throws Exception
	{
		if (obj == prtClient)
			prtClient = null;
		
		obj.remove(this);
		
		_log.info("CLT:SRMV" + obj);
	}
	
	protected void clienteInfoStatus()
		throws Exception
	{
		//	Informar o cliente do estado da conexão
		clienteInfoStatus(prtClient);
	}
	protected void clienteInfoStatus(IPrtCliente pclt)
		throws Exception
	{
		if (isSessionOk())
		{
			PrtSessionContainer.infoSessionStatus(this,1);
			//	Informar o prtClient do estado da conexão
			if (null != pclt)
				pclt.infoSessionStatus(this,1);
		}
		else
		{
			PrtSessionContainer.infoSessionStatus(this,0);
			//	Informar o prtClient do estado da conexão
			if (null != pclt)
				pclt.infoSessionStatus(this,0);
		}
	}
	protected boolean isSessionOk()
	{
		return	isWritable()							&&
				_PRT_TRAF_ACTIVE == getEstadoTrafego()			&&
				_PRT_SESS_OPEN == getEstadoSessao();
	}
	protected String getSessionInfoStatus()
		throws Exception
	{
		int nilt = getNumILTS();
		//	PA2 < PA3 < PA4 < Num PAX
		StringBuffer sbf = new StringBuffer(3 + 2*nilt);
		sbf.append((char)getEstadoSessao());
		sbf.append((char)getEstadoTrafego());
		sbf.append((char)niltsSES);
		//	Colocar todos os número de sequencias disponíveis
		int nseq = 0;
		for (int i=1; i <= nilt; i++)
		{
			nseq = getIlt(i).getNumSeq();
			sbf.append((char)(nseq/256));
			sbf.append((char)(nseq%256));
		}
		return sbf.toString();
	}
	
	public int getEstadoSessao()
	{
		return Ilts[0].getEstadoSessao();
	}
	public int getEstadoTrafego()
	{
		return Ilts[0].getEstadoTrafego();
	}
	protected abstract PrtIlt newILT();
	
	protected void inicializaILTS()
		throws Exception
	{
		//	activar as ILTs
		int nilts = getNumILTS();
		for (int i=1; i <= nilts; i++)
			getIlt(i).init();
	}
	public int getNumILTS()
	{
		return niltsSES;
	}
	protected void setNumILTS(int num)
	{
		// The ILT count can only decrease here. A larger value is ignored.
		if (num < niltsSES)
			niltsSES = num;
	}

	public PrtIlt getIlt(int nilt)
		throws Exception
	{
		// Valid numbers are 0..niltsSES inclusive.
		if (nilt <0 || nilt > niltsSES)
			throw new Exception
				("ILT fora de contexto:" + String.valueOf(nilt));
		//ILT não sera nula
		return Ilts[nilt];
	}
	public void recMensagens()
		throws Exception
	{
		// After 10 minutes (600000 ms) with no incoming message, an echo is sent.
		if (isWritable())
		{
			//	Verificar se a ultima vez que recebeu uma mensagem
			//	foi ha mais de 10 minutos
			if (System.currentTimeMillis() - lastMsgTimeStamp > 
				10*60*1000L)
				//	Se sim enviar ECHO de teste
				echoTeste();
		}
	}

	protected abstract void readRemoteMessage(byte[] buf,int ofs, int lgt)
		throws Exception;
		
	public void connect()
	{
		int thdCount = remotePersConnection.getThdCount();
		if (thdCount > 0)
			_log.erro("Impossible to connect:ThreadCount:" + thdCount);
		else
		{
			nbrEcho = 0;
			//	Deixar o PrtSessao como consumidor
			remotePersConnection.connect(this);
		}
	}
	public void disconnect()
	{
		if (null == remotePersConnection)
			_log.erro("Impossible to Disconnect:PersConnection is null!");
		else
		{		
			int thdCount = remotePersConnection.getThdCount();
			if (thdCount > 0)
				remotePersConnection.disconnect();
			else
				_log.erro("Impossible to Disconnect:ThreadCount:" + thdCount);
			//	um receptor tambem fecha a ligacao aceite
			SocketIO sio = sockIO;
			if (null != sio) sio.close();
		}
	}
	//	Verificar se o objecto é escrivel
	public boolean isWritable()
	{
		if (null == sockIO)	return false;
		return sockIO.isConnected();
	}
	public void showConnectionStatus(PersConnection conn, SocketIO sio, int pevt)
	{
		//	1 = ligado, 0 = desligado
		if (PCON_CONNECT == pevt)
		{
			sockIO = sio;
			// On connect, an echo is sent only when a header is configured.
			if (bHdrInfo)
			{
				try{ echoTeste(); }
				catch(Exception ignore) { }
			}
		}
		else if (PCON_DISCNCT == pevt)
			sockIO = null;
	}
	public void echoTeste()
		throws Exception
	{
		//	Enviar ECHO de Teste
		if (isWritable())
		{
			//	esperar um pouco mais por cada tentativa
			Thread.sleep(nbrEcho*10L*1000);
			//	verificar o limite
			if (nbrEcho++ > 15)
			{
				//	Nao há comunicação dar erro 
				//	e desligar do server
				disconnect();
				//	ligar de novo
				connect();
			}
			getIlt(0).sendSessionCommand(_PRT_ECHO_TEST); 
		}
	}

	//	Consumidor dos dados da ligação remota
	public void dspMessage(SocketIO sio, ByteBuffer bb)
	{
		try
		{
			byte[] buf = bb.getBuffer();
			int ofs = bb.getOffset();
			int lgt = bb.getLength();

			PrtUtil.logSRV(_log, "SRV:READ:", buf, ofs, lgt);
			//	Verificar integridade da mensagem
			vldIntegridadeMensagem(buf, ofs, lgt);
			//	Processar a mensagem
			readRemoteMessage(buf, ofs, lgt);
		}
		catch(Exception e)
		{
			_log.erro(e);
		}
	}
	protected void vldIntegridadeMensagem(byte[] buf, int ofs, int lgt)
		throws Exception
	{
		//	Verificar o numero de ilt
		if (lgt < _NDX_HDRSZE)
			throw new Exception("Invalid Message Length");
		// The byte is signed, so ILT numbers above 127 read as negative and are rejected.
		byte nilt = buf[ofs+_NDX_NUMILT];
		if (nilt < 0 || nilt > niltsSES)
			throw new Exception("Invalid ILT Number ["
				+ (ofs+_NDX_NUMILT) + ":" + nilt + "]");

		//	Verificar todo o header
		for (int i=0; i<8; i++)
			if (buf[ofs+i] != rcvhdr[i])
			{
				//	Verificar se a opção
				//	de info sessão é falsa e se é um comando 81
				//	nesse caso nao fazer esta verificação
				if (!bHdrInfo && _PRT_ECHO_TEST == buf[ofs+_NDX_TIPMSG])
					return;
				throw new Exception("Invalid Header");
			}
	}
	protected void writeRemoteMessage(byte[] buf, int ofs, int lgt)
		throws Exception
	{
		//	colocar o header antes de enviar
		System.arraycopy(sndhdr,0,buf,ofs,8);
		PrtUtil.logSRV(_log, "SRV:WRTE:", buf, ofs, lgt);
		SocketIO sio = sockIO;
		if (null != sio && sio.isConnected())
		{
			sio.write(buf,ofs,lgt);
		}
		else
			_log.erro("remotePersConnection:not connected!!!");
	}
	
	protected void convertToEbcdic(byte[] buffer,int ofs, int lgt)
	{
		if (null != cvtAsciiEbcdic)
			cvtAsciiEbcdic.convertToEBC(buffer,ofs,lgt);
	}
	public void convertToAscii(byte[] buffer,int ofs, int lgt)
	{
		if (null != cvtAsciiEbcdic)
			cvtAsciiEbcdic.convertToASC(buffer,ofs,lgt);
	}
	
	//	metodos para serem implementados por extensoes
	public abstract void openSession()
		throws Exception;
	public abstract void closeSession()
		throws Exception;
	public void startTrafic()
		throws Exception
	{
	}
	public void stopTrafic()
		throws Exception
	{
	}
	public void resetILTbyMonitor(int nilt)
		throws Exception
	{
	}
	public String getHeader()
	{
		return hdrSES;
	}
	protected void setHeader(byte[] hdr, int ofs)
	{
		// The incoming header becomes the expected receive header, and its swapped copy becomes
		// the send header. hdr needs sndhdr.length bytes from ofs.
		System.arraycopy(hdr,ofs,sndhdr,0,sndhdr.length);
		//	Preparar a resposta
		System.arraycopy(hdr,ofs,rcvhdr,0,rcvhdr.length);
		//	Wrappear o header
		System.arraycopy(rcvhdr,0,sndhdr,3,3);	//	RDI
		System.arraycopy(rcvhdr,3,sndhdr,0,3);	//	RSI
		//	tratar o hdrSES
		hdrSES = PackUnpack.unPack(sndhdr,0,sndhdr.length);
	}
	public boolean isEmissor()
	{
		return isEmissor;
	}
	public boolean isHdrInfo()
	{
		return bHdrInfo;
	}
	public IPrtCliente getPrtClient()
	{
		return prtClient;
	}

	public long	getLastMsgTimeStamp()
	{
		return lastMsgTimeStamp;
	}
	public void setLastMsgTimeStamp()
	{
		lastMsgTimeStamp = System.currentTimeMillis();
		nbrEcho = 0;
	}
	public abstract boolean isReadyToSendMessages();
	public int getNumFreeILTS()
	{
		int numILTS   = getNumILTS();
		int freeILTS  = 0;
		try
		{
			// An exception stops the count, and the partial total is returned.
			for (int i=1; i <= numILTS; i++)
				if (getIlt(i).isFree())
					freeILTS++;
		}
		catch(Exception ignore) {  }
		return freeILTS;
	}
	public int getNumRetryILTS()
		throws Exception
	{
		int nilts		= getNumILTS();
		int retryCount	= 0;
		for (int i=1; i <= nilts; i++)
			if (getIlt(i).getReqRetryCount() > 0)
				retryCount++;
		return retryCount;
	}
	public void info(String logInfo)
	{
		_log.info(logInfo);
	}

	//	Método para setar directamente o Keep handle para a BD
	public static void setDBAConnectAdapter(DbaConnectAdapter dbca)
	{
		// The handle is static, so every session started after this call shares it instead of
		// using its own file.
		KEEPILTDB = new PrtIltKeepBD();
		KEEPILTDB.setKeepHandle(dbca);
	}
}
