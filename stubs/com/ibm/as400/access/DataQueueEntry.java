package com.ibm.as400.access;

/**
 * Substituto (stand-in) de com.ibm.as400.access.DataQueueEntry do jt400: uma entrada
 * de uma fila de dados do AS/400 (aqui, o conteúdo de um ficheiro da pasta da fila).
 */
public class DataQueueEntry {
	private byte[] data;

	DataQueueEntry(byte[] pdata) {
		data = pdata;
	}

	public byte[] getData() {
		return data;
	}
}
