package com.ibm.as400.access;

/**
 * Substituto (stand-in) de com.ibm.as400.access.AS400 do jt400: o AS/400 e as suas
 * filas de dados (data queues) não existem nestas máquinas. Aqui cada fila é uma pasta
 * local (ver DataQueue), pelo que o nome do sistema, o utilizador e a senha não são
 * usados e ligar ou desligar o serviço DATAQUEUE não tem nada a fazer.
 * Contra um AS/400 verdadeiro, o jt400 toma o lugar destas classes.
 */
public class AS400 {
	public static final int DATAQUEUE = 3;

	public void setSystemName(String psystemName) {
	}

	public void setUserId(String puserId) {
	}

	public void setPassword(String ppassword) {
	}

	public void connectService(int pservice) {
	}

	public void disconnectService(int pservice) {
	}
}
