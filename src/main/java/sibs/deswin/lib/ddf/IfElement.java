package sibs.deswin.lib.ddf;

import java.io.Serializable;

import sibs.deswin.lib.resource.IObjectChacheable;

/**
 * Interface Generica de acesso a um elemento composto por um ou mais campos.
 *
 */
public interface IfElement extends Serializable, IObjectChacheable
{
	/**
	 * Define Ordem do Elemento relativamente a Mensagem a que pertence
	 * @param order
	 */
	void setOrder( int order );

	/**
	 * Retorna Ordem do Elemento relativamente a Mensagem a que pertence
	 * @return
	 */
	int getOrder();

	/**
	 * Definir Informacao em Buffer de Input
	 * @param buf Input de Dados
	 * @param ofst Posicao relativa do Campo dentro do Input
	 * @return newOffset
	 * @throws Exception
	 */
	int initField( byte[] buf, int ofst ) throws Exception;

	/**
	 * Define Nome do Elemento
	 * @param nam
	 */
	void setName( String nam );

	/**
	 * Retorna Nome do Elemento
	 * @return Nome
	 */
	String getName();

	/**
	 * Define Valor do Elemento
	 * @param str
	 * @throws Exception
	 */
	void setValue( String str ) throws Exception;

	/**
	 * Define Buffer do Elemento
	 * @param buf
	 * @param ofst
	 * @return
	 * @throws Exception
	 */
	int setBuffer( byte[] buf, int ofst ) throws Exception;

	/**
	 * Retorna Buffer de Dados
	 * @return buffer
	 */
	byte[] getBuffer();

	/**
	 * Offset da Mensagem a que pertence.
	 * @return
	 */
	int getOffset();

	/**
	 * Retorna Lenght do Buffer do Elemento
	 * @return lenght
	 */
	int getLength();

	/**
	 * Retorna Lenght do Elemento
	 * @return lenght
	 */
	int getFieldLength();

	/**
	 * Retorna Numero de Ocorrencias definidas para o Elemento
	 * @return nr ocorrencias
	 */
	int getNumOcorrencias();

	/**
	 * Elemento Vazio (Preenchido Com espacos)
	 * @return boolean
	 */
	boolean isEmpty();

	/**
	 * Elemento Informacao Valida
	 * @return boolean
	 */
	boolean isValid();

	/**
	 * Verificar se o Elemento e uma Mensagem
	 *
	 * @return boolean
	 */
	boolean isMensagem();


	/**
	 * Verificar Tipo de Elemento
	 *
	 * @return int
	 */
	int getType();
}
