package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Substituto (stand-in) de com.ibm.as400.access.DataQueue do jt400: a fila de dados
 * do AS/400, que não existe nestas máquinas. A fila é a pasta local com o nome do seu
 * caminho (relativo à directoria corrente, se não for absoluto), criada se não existir;
 * cada entrada é um ficheiro com os seus bytes, a mais antiga primeiro (pela data de
 * modificação, depois pelo nome). Os ficheiros começados por '.' não são entradas:
 * write escreve num deles e muda-lhe depois o nome, para a entrada aparecer inteira.
 */
public class DataQueue {
	private static long cnt = 0;

	private File dir = null;

	public DataQueue(AS400 psys, String ppath) {
		dir = new File(ppath);
		dir.mkdirs();
	}

	/**
	 * A entrada mais antiga, sem a retirar da fila; espera por ela até pwait
	 * segundos (negativo: sem limite). null se a fila continuar vazia.
	 */
	public DataQueueEntry peek(int pwait) throws IOException, InterruptedException {
		long end = System.currentTimeMillis() + pwait * 1000L;
		File f;
		while (null == (f = oldest())) {
			if (pwait >= 0 && System.currentTimeMillis() >= end)
				return null;
			Thread.sleep(100);
		}
		return new DataQueueEntry(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Retira da fila a entrada mais antiga, sem esperar. null se a fila está vazia.
	 */
	public DataQueueEntry read() throws IOException {
		File f = oldest();
		if (null == f)
			return null;
		DataQueueEntry dqe = new DataQueueEntry(Files.readAllBytes(f.toPath()));
		Files.delete(f.toPath());
		return dqe;
	}

	/**
	 * Junta uma entrada à fila, num ficheiro &lt;milissegundos&gt;-&lt;contador&gt;.
	 */
	public void write(byte[] pdata) throws IOException {
		String name;
		synchronized (DataQueue.class) {
			name = System.currentTimeMillis() + "-" + String.format("%06d", ++cnt);
		}
		File tmp = new File(dir, "." + name);
		Files.write(tmp.toPath(), pdata);
		Files.move(tmp.toPath(), new File(dir, name).toPath());
	}

	private File oldest() {
		File[] fl = dir.listFiles((d, n) -> !n.startsWith("."));
		if (null == fl || 0 == fl.length)
			return null;
		Arrays.sort(fl, (a, b) -> a.lastModified() != b.lastModified()
			? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName()));
		return fl[0];
	}
}
