package sibs.deswin.lib.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import sibs.deswin.lib.dba.DbaConnect;
import sibs.deswin.lib.util.LogStream;

/**
 * Importacao de ficheiros de registos de tamanho fixo.
 * O primeiro byte de cada registo define o tipo de registo.
 */
public abstract class FileImport {
	
	/** recordSize */
	private int recordSize;

	/** log */
	protected LogStream log;

	/** records */
	protected int records = -1; 

	/** Método de acesso(getter) do atributo recordSize */
	public int getRecordSize() { return recordSize; }

	/** Método modificador(settter) do recordSize */
	public void setRecordSize(int precordSize) {recordSize = precordSize;}

	/**
	 * Método de acesso(getter) do atributo log
	 * @return O valor do atributo log
	 */
	public LogStream getLog() {
		return log;
	}

	/**
	 * Método modificador(settter) do log
	 * @param plog Novo valor do atributo
	 */
	public void setLog(LogStream plog) {
		log = plog;
	}
	
	/**
	 * Método principal que envoca os métodos correspondentes a cada tipo de registo
	 * @param dbc
	 * @param file
	 * @throws Exception
	 */
	public final void processa(DbaConnect dbc, File file) throws Exception {
		
		// -1 means no header record seen yet in this file. It is reset on every call so one
		// instance can process several files.
		records = -1;

		//Envocação do evento de pré-processamento
		preProcessa(dbc);
		
		boolean hasTrailer = false;
		
		//buffer acrescentado de CR e LF
		byte[] buffer = new byte[recordSize + 2];

		//Handle do ficheiro
		FileInputStream reader = null;

		try {

			//Abertura do ficheiro para leitura
			reader = new FileInputStream(file);

			int qnt = 0;
			// Each read asks for one record plus CR and LF. A shorter read is still treated as one
			// record, with the unused tail of the fresh buffer left as zeros.
			while ((qnt = reader.read(buffer)) > 0) {

				// Reads of 2 bytes or fewer, such as a lone CR LF, are skipped without logging or
				// dispatch.
				if (qnt > 2) {
					
					log.info("R:{" + new String(buffer, 0, qnt) + "}:" + qnt);

					//regista um erro se não existe logo inicialmente um registo header
					if (records < 0 && '0' != buffer[0])
						log.erro("Ficheiro Sem Registo Header");

					//Primeiro byte do buffer define o tipo de registo
					switch (buffer[0]) {
						// A header resets records to 0, so records counts detail records since the
						// last header. A first byte outside '0'-'9' matches no case and is only
						// logged.
						case '0':
							records = 0;
							this.hdt0(dbc, buffer);
							break;
						case '1':
							records++;
							this.hdt1(dbc, buffer);
							break;
						case '2':
							records++;
							this.hdt2(dbc, buffer);
							break;
						case '3':
							records++;
							this.hdt3(dbc, buffer);
							break;
						case '4':
							records++;
							this.hdt4(dbc, buffer);
							break;
						case '5':
							records++;
							this.hdt5(dbc, buffer);
							break;
						case '6':
							records++;
							this.hdt6(dbc, buffer);
							break;
						case '7':
							records++;
							this.hdt7(dbc, buffer);
							break;
						case '8':
							records++;
							this.hdt8(dbc, buffer);
							break;
						case '9':
							// The trailer is flagged but not counted in records.
							hasTrailer = true;
							this.hdt9(dbc, buffer);
							break;
					}

					//cria novo buffer para possivel próxima leitura
					buffer = new byte[recordSize + 2];
				}
			}

			//regista um erro se não existe logo finalmente um registo trailler
			if (!hasTrailer)
				log.erro("Ficheiro Sem Registo Trailler");
			
			//Envocação do evento de pós-processamento
			posProcessa(dbc);
		}
		catch (Exception e) {
			// Any failure is logged and then passed to handleException: from preProcessa, a read,
			// a record handler (including unoverridden types) or posProcessa. Whether processa
			// then throws depends on handleException. posProcessa is skipped if the failure came
			// before it.
			this.logException(e);
			this.handleException(e);
		}
		finally {

			//garante que fecha sempre o ficheiro
			if (null != reader) {
				try {
					// A failure to close the file is ignored.
					reader.close();
				}
				catch (IOException e1) {
					//falha a fechar o ficheiro...
				}
			}
		}
	}
	
	/**
	 * Método do registo tipo 0 (header)
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt0(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}

	/**
	 * Método do registo tipo 1
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt1(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}
	
	/**
	 * Método do registo tipo 2
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt2(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}

	/**
	 * Método do registo tipo 3
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt3(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}
	
	/**
	 * Método do registo tipo 4
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt4(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}
	
	/**
	 * Método do registo tipo 5
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt5(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}
	
	/**
	 * Método do registo tipo 6
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt6(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}
	
	/**
	 * Método do registo tipo 7
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt7(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}
	
	/**
	 * Método do registo tipo 8
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt8(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}
	
	/**
	 * Método do registo tipo 9 (trailler)
	 * @param dbc
	 * @param buffer
	 * @throws Exception
	 */
	protected void hdt9(DbaConnect dbc, byte[] buffer) throws Exception {
		this.hdtx();
	}
	
	/**
	 * Método para registo desconhecido gera uma exception
	 * @throws Exception
	 */
	private void hdtx() throws Exception {
		// The default for every hdt method. A subclass must override the types its files contain.
		throw new Exception("Registo desconhecido!");
	}

	/**
	 * Método do evento de pré-processamento
	 * para implementar na subclasse/classe concreta
	 * @param dbc
	 * @throws Exception
	 */
	protected abstract void preProcessa(DbaConnect dbc) throws Exception;
	
	/**
	 * Método do evento de pós-processamento
	 * para implementar na subclasse/classe concreta
	 * @param dbc
	 * @throws Exception
	 */
	protected abstract void posProcessa(DbaConnect dbc) throws Exception;

	/**
	 * Método que trata excepçoes
	 * para implementar na subclasse/classe concreta
	 * @param e
	 */
	protected abstract void handleException(Exception e) throws Exception;

	/**
	 * Método que regista a excepção no log
	 * @param e
	 */
	private void logException(Exception e) {
		
		log.erro(e);
		
		// Each stack frame is written as a separate info line after the error.
		StackTraceElement[] elements = e.getStackTrace();

		for (int i = 0; i < elements.length; i++) {
			
			log.info(elements[i].toString());
		}
	}
}
