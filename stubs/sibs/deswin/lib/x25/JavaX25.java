package sibs.deswin.lib.x25;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import sibs.deswin.lib.util.ILogStream;

/**
 * Substituto (stand-in) de sibs.deswin.lib.x25.JavaX25, o invólucro da placa X.25
 * nativa, que não existe nestas máquinas. Faz de rede X.25 dentro do processo:
 * <code>listen(udf,..)</code> espera uma chamada com esses dados de utilizador;
 * <code>call()</code> liga ao JavaX25 que escuta o UDF chamado (o NNA só vai para o log)
 * e devolve false se ninguém escuta; o que se escreve numa ponta lê-se na outra, um
 * pacote de cada vez; <code>hangup()</code> termina a chamada nas duas pontas, cujo
 * <code>read</code> devolve então -1 (depois dos pacotes já chegados).
 * Os inteiros de setAsync, call(int) e listen(String,int) e os tamanhos de getBuffer
 * não têm efeito: aqui as chamadas são sempre síncronas e os pacotes não têm tamanho fixo.
 */
public class JavaX25 {
	private static Hashtable lsn = new Hashtable();

	private ILogStream log = null;
	private int dbg = 0;
	private String nna = null;
	private String udf = null;
	private JavaX25 peer = null;
	private Vector rcv = new Vector();
	private volatile boolean ended = false;

	public void setLogStream(ILogStream plog) {
		log = plog;
	}

	public void setDebug(int pdbg) {
		dbg = pdbg;
	}

	public void setAsync(int pasync) {
	}

	public void setNna(String pnna) {
		nna = pnna;
	}

	public void setUdf(String pudf) {
		udf = pudf;
	}

	public void getBuffer(int dir, int size) {
	}

	/**
	 * Espera uma chamada com os dados de utilizador pudf.
	 */
	public synchronized boolean listen(String pudf, int pmode) {
		udf = pudf;
		lsn.put(udf, this);
		trace("listen");
		try {
			while (null == peer)
				wait();
		} catch (InterruptedException e) {
			lsn.remove(udf);
			return false;
		}
		trace("connected");
		return true;
	}

	/**
	 * Chama quem escuta o UDF definido; false se ninguém escuta.
	 */
	public boolean call() {
		JavaX25 l = (null == udf) ? null : (JavaX25) lsn.remove(udf);
		if (null == l) {
			log.erro("X25", new StringBuffer().append("call:NNA:").append(nna).append(":UDF:").append(udf).append(":ninguém escuta").toString());
			return false;
		}
		peer = l;
		synchronized (l) {
			l.peer = this;
			l.notifyAll();
		}
		trace("call");
		return true;
	}

	public boolean call(int pmode) {
		return call();
	}

	public int write(byte[] buf, int ofs, int lgt) {
		JavaX25 p = peer;
		if (null == p || ended)
			return -1;
		byte[] pkt = new byte[lgt];
		System.arraycopy(buf, ofs, pkt, 0, lgt);
		synchronized (p) {
			if (p.ended)
				return -1;
			p.rcv.addElement(pkt);
			p.notifyAll();
		}
		return lgt;
	}

	/**
	 * Lê um pacote (o que não couber em buf fica para o read seguinte);
	 * -1 quando a chamada terminou.
	 */
	public int read(byte[] buf) {
		byte[] pkt;
		synchronized (this) {
			try {
				while (rcv.isEmpty() && !ended)
					wait();
			} catch (InterruptedException e) {
				return -1;
			}
			if (rcv.isEmpty())
				return -1;
			pkt = (byte[]) rcv.remove(0);
			if (pkt.length > buf.length)
				rcv.insertElementAt(Arrays.copyOfRange(pkt, buf.length, pkt.length), 0);
		}
		int n = Math.min(pkt.length, buf.length);
		System.arraycopy(pkt, 0, buf, 0, n);
		return n;
	}

	public void hangup() {
		end();
		JavaX25 p = peer;
		if (null != p)
			p.end();
	}

	private synchronized void end() {
		if (!ended) {
			ended = true;
			notifyAll();
			trace("hangup");
		}
	}

	private void trace(String evt) {
		if (0 != dbg && null != log)
			log.info("X25", new StringBuffer().append(evt).append(":NNA:").append(nna).append(":UDF:").append(udf).toString());
	}
}
