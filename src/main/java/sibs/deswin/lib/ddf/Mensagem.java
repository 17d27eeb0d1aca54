package sibs.deswin.lib.ddf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import sibs.deswin.lib.resource.ObjectCacheManager;

/**
 * Tipo de Dados utilizado para definir "gestalts" de Mensagens (baseada na
 * definicao de "Dicionarios de dados)
 */
public class Mensagem implements IfElement, IMessageWrapper
{
	/**
	 * Shared by every Mensagem subclass, so getInstance and putInstance hand out and take back
	 * templates across the whole process.
	 */
	private static final long			serialVersionUID	= 7257856852727971791L;
	private static ObjectCacheManager	ocm					= new ObjectCacheManager();

	/**
	 * static factory for cached Dictionary Fields Definitions
	 *
	 * @param cls
	 * @return Mensagem
	 * @throws Exception
	 */
	public static Mensagem getInstance( Class cls ) throws Exception
	{
		// Returns a cached template for cls rather than a fresh object, so callers sharing it also
		// share its buffer and active occurrence.
		return (Mensagem) ocm.getMessage( cls );
	}

	public static Mensagem newBufferedInstance( Class cls ) throws Exception
	{
		// Needs a public no-arg constructor; the buffer is then allocated at getFieldLength bytes.
		Mensagem msg = (Mensagem) cls.newInstance();
		msg.setBuffer();
		return msg;
	}

	public static void putInstance( Mensagem ampaMsg )
	{
		ocm.putMessage( ampaMsg );
	}

	/* TLV related */
	private int							nxtTLVofs			= -1;	// TLV related only, message may have same field code

	// APENAS TLV
	private int							ixdFstTLV			= -1;	// Apenas valido para Mensagens TLV
	// (indicativo de 1o elemento TLV).

	// ELEMENTO IF
	private int							order				= -1;	// indice relativo da Ocorrencia na Mgs

	/* "cached template" per message fields */
	protected byte[]					dataBuffer			= null;
	/**
	 * Start of the active occurrence's frame; setOcorrencia moves it when maxInstances > 1.
	 */
	protected int						dataOffset			= 0;
	protected int						dataLength			= 0;
	/**
	 * Start offset of each occurrence frame, filled by initField and setBuffer; allocated only
	 * when maxInstances > 1.
	 */
	private int[]						arrayOffsets		= null;
	// MENSAGEM SPECIFIC
	private int							currentInstance		= 0;
	private int							maxInstances		= 1;
	private DdFieldBase					ddfNumInstances		= null;
	protected IfElement[]				msgElements			= null;
	private Object						dmFactory			= null;

	/**
	 * Built once by getFieldMap and never rebuilt.
	 */
	private Map							mapElements			= null;

	public final boolean isMensagem()
	{
		return true;
	}

	/**
	 * get message as binary array
	 */
	public final byte[] getBuffer()
	{
		return dataBuffer;
	}

	/**
	 * verify and set message lenght for internal buffer (eventually 'array of'
	 * messages
	 *
	 * @param lgtBuf
	 * @throws Exception
	 */
	public final void setBuffer( int lgtBuf ) throws Exception
	{
		initField( new byte[lgtBuf], 0 );

	}

	/**
	 * see setBuffer( int lgtBuf )
	 *
	 * @throws Exception
	 */
	public void setBuffer() throws Exception
	{
		initField( new byte[getFieldLength()], 0 );
	}

	/**
	 * copy message content from buf and offset
	 *
	 * @param buf
	 * @param ofs
	 */
	public final void copyFrom( byte[] buf, int ofs )
	{
		// Copies dataLength bytes, so the layout must already be set by initField or setBuffer,
		// and buf must hold that many bytes from ofs.
		System.arraycopy( buf, ofs, dataBuffer, dataOffset, dataLength );
	}

	/**
	 * ReDefine message fields for current Instance frame (OVERRIDE If Necessaries
	 * template for specified messages
	 *
	 * @throws Exception
	 */
	public final void initField() throws Exception
	{
		initField( dataBuffer, dataOffset );
	}

	/** Retorna Ordem do Elemento relativamente a Mensagem a que pertence */
	public final int getOrder()
	{
		return order;
	}

	/**
	 * Define ordem relativa de elemento
	 *
	 * @param porder
	 */
	public final void setOrder( int porder )
	{
		order = porder;
	}

	/**
	 * ReDefine message fields for current Instance frame (OVERRIDE If Necessaries
	 * template for specified messages
	 *
	 * @throws Exception
	 */
	public final int initField( byte[] buf, int ofs ) throws Exception
	{
		// Lays out maxInstances frames back to back, whatever the count field says, so the buffer
		// must be sized for the maximum. If each element advances ofs by its own length, fields of
		// 2, 4 and 6 bytes with maxInstances 3 give frames at 0, 12 and 24 and a dataLength of 36.
		dataBuffer = buf;
		dataOffset = ofs;
		IfElement[] ie = getElements();
		int cpl = ie.length;
		int noc = maxInstances;
		for( int i1, j = 0; j < noc; j++ )
		{
			if( noc > 1 )
			{
				arrayOffsets[j] = ofs;
			}
			for( i1 = 0; i1 < cpl; i1++ )
			{
				ofs = ie[i1].initField( buf, ofs );
			}
		}
		dataLength = ofs - dataOffset;
		// Any TLV data starts right after the last fixed frame.
		nxtTLVofs = ofs;
		return ofs;
	}

	/**
	 * set message buffer frame from string. This will set allocated internal
	 * buffer.
	 *
	 * @param str
	 * @throws Exception
	 */
	public final void setBuffer( String str ) throws Exception
	{
		int lgt = str.length();
		byte[] buffer = new byte[lgt];
		// This String.getBytes form keeps only the low 8 bits of each char.
		str.getBytes( 0, lgt, buffer, 0 );
		setBuffer( buffer, 0, lgt );
	}

	/**
	 * set message buffer frame from buffer. This will set internal buffer.
	 *
	 * @param buf
	 * @throws Exception
	 */
	public final void setBuffer( byte[] buf ) throws Exception
	{
		setBuffer( buf, 0, buf.length );
	}

	/**
	 * Acerto de Ponteiros de Objectos com Base em Frame de Buffer (Input de
	 * Informacao) Verifica Ocorrencias activas de Mensagens e seus campos
	 *
	 * @throws Exception , ArrayIndexOutOfBoundsException
	 */
	public final int setBuffer( byte[] buf, int ofs ) throws Exception
	{
		// lgt is passed as buf.length, not the bytes left after ofs.
		return setBuffer( buf, ofs, buf.length );
	}

	/**
	 * Acerto de Ponteiros de Objectos com Base em Frame de Buffer
	 * (Input de Informacao) Verifica Ocorrencias activas de Mensagens e seus
	 * campos; expande o buffer quando os elementos excedem lgt
	 *
	 * @throws Exception , ArrayIndexOutOfBoundsException
	 */
	public final int setBuffer( byte[] buf, int ofs, int lgt ) throws Exception
	{

		dataBuffer = buf;
		dataOffset = ofs;
		IfElement[] ie = getElements();
		int iel = ie.length;
		int lixd = 0;
		// TLV elements are first bound at the frame start before the sequential pass repositions
		// them.
		if( -1 != ixdFstTLV )
		{
			for( int i = ixdFstTLV; i < iel; i++ )
			{
				ie[i].initField( buf, ofs );
			}
		}
		// Bounded by the count field, so only active occurrences are bound; arrayOffsets for the
		// rest keep earlier values.
		int noc = getNumOcorrencias(); // Normalmente sera 1 (para registo de
		// TLV's)
		for( int j = 0; j < noc; j++ )
		{
			if( maxInstances > 1 )
			{
				arrayOffsets[j] = ofs;
			}
			for( lixd = 0; lixd < iel; lixd++ )
			{
				ofs = ie[lixd].setBuffer( buf, ofs );
			}

			// When the elements run past lgt, the buffer grows to the end offset, the first lgt
			// bytes from index 0 are copied in, and the layout is redone over the new array.
			if( lgt < ofs )
			{
				int wxd = lixd;
				for( ; lixd < iel; lixd++ )
				{
					ofs += ie[lixd].getFieldLength();
				}
				dataBuffer = new byte[ofs];
				System.arraycopy( buf, 0, dataBuffer, 0, lgt );
				setBuffer( dataBuffer, dataOffset, ofs );
				for( ; wxd < iel; wxd++ )
				{
					ie[wxd].initField( dataBuffer, dataOffset );
				}
			}
		}

		// Spans every bound occurrence, not just one.
		dataLength = ofs - dataOffset;
		return ofs;
	}

	/**
	 * set message from string. Message must be buffered with sufficient capacity.
	 *
	 * @param msg
	 * @throws Exception
	 */
	public final void setValue( java.lang.String msg ) throws Exception
	{
		if( null == dataBuffer )
		{
			setBuffer();
		}
		else
		{
			initField( dataBuffer, 0 );
		}
	}

	// CONTEXTO (mensagem)
	public final int getOffset()
	{
		return dataOffset;
	}

	/**
	 * Define numero maximo de Ocorrencias
	 *
	 */
	public final void setMaxOcorrencias( int maxoc )
	{
		// Call before initField or setBuffer; with maxoc of 1 or less no offsets array exists and
		// occurrences share one frame.
		maxInstances = maxoc;
		if( maxoc > 1 )
		{
			arrayOffsets = new int[maxoc];
		}
	}

	/**
	 * Recolhe numero maximo de Ocorrencias
	 */
	public final int getMaxOcorrencias()
	{
		return maxInstances;
	}

	/**
	 * Numero de Ocorrencias
	 *
	 * @param oc numero de ocorrencias
	 */
	public final void setNumOcorrencias( int oc )
	{
		if( null != ddfNumInstances )
		{
			// Has no effect when no count field was set; the count then stays at maxInstances.
			ddfNumInstances.set( oc );
		}
	}

	/**
	 * Numero de Ocorrencias
	 *
	 * @param numoc campo com o numero de ocorrencias
	 */
	public final void setNumOcorrencias( DdFieldBase numoc )
	{
		ddfNumInstances = numoc;
	}

	/**
	 * Numero de Ocorrencias
	 *
	 * @return numero de ocorrencias
	 */
	public final int getNumOcorrencias()
	{
		// Clamped to 0..maxInstances; with no count field or no buffer behind it, the maximum is
		// used.
		if( null != ddfNumInstances && null != ddfNumInstances.getBuffer() )
		{
			try
			{
				int noc = ddfNumInstances.getInt();
				if( noc > maxInstances )
				{
					return maxInstances;
				}
				if( noc < 0 )
				{
					return 0;
				}
				return noc;
			}
			catch( NullPointerException npe )
			{
				npe.printStackTrace();
			}
		}
		return maxInstances;
	}

	/**
	 * posiciona buffer de elementos para uma das ocorrencias
	 *
	 * @param ndx
	 * @throws Exception
	 */
	public void setOcorrencia( int ndx ) throws Exception
	{
		if( maxInstances > 1 )
		{
			// ndx must be below maxInstances and its offset already recorded by initField or
			// setBuffer.
			dataOffset = arrayOffsets[ndx];
		}
		currentInstance = ndx;

		IfElement ie[] = getElements();
		int ofs = dataOffset;
		int iel = ie.length;

		byte[] buf = dataBuffer;
		// Rebinds every element to the selected frame so later reads and writes hit that
		// occurrence.
		for( int i = 0; i < iel; i++ )
		{
			ofs = ie[i].setBuffer( buf, ofs );
		}
	}

	/**
	 * Campos Definidos para uma Dada Mensagem
	 *
	 * @return Vector de campos
	 */
	public IfElement[] getElements()
	{
		if( null == msgElements )
		{
			msgElements = prvGetElements();
		}
		return msgElements;
	}

	/**
	 * Campos Definidos para uma Dada Mensagem
	 *
	 * @return Vector de campos
	 */
	protected IfElement[] prvGetElements()
	{
		// Ordering of retrieved fields isn't defined
		Field[] cp = getClass().getFields();
		int cpl = cp.length;
		msgElements = new IfElement[cpl];
		try
		{
			for( int i = 0; i < cpl; i++ )
			{
				Field f = cp[i];
				IfElement ie = (IfElement) f.get( this );
				ie.setName( f.getName() );
				int xorder = ie.getOrder();
				if( -1 == xorder )
				{
					// Elements not registered through add get their reflection index, which can
					// vary between runs.
					xorder = i;
					ie.setOrder( i );
				}
				// The order from add is the slot, so it must be unique and below the number of
				// public fields.
				msgElements[xorder] = ie;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return msgElements;
	}

	/**
	 * Lenght da Mensagem (Dados transferiveis)
	 *
	 * @return Lenght da Mensagem
	 */
	public final int getLength()
	{
		{
			IfElement[] ie = getElements();
			dataLength = 0;
			int iel = 0;
			// Each occurrence is measured in its own frame, since field lengths may differ per
			// occurrence; the active occurrence is restored afterwards.
			int ci = currentInstance, noc = getNumOcorrencias();
			for( int j = 0; j < noc; j++ )
			{
				if( null != dataBuffer && maxInstances > 1 )
				{
					try
					{
						setOcorrencia( j ); // also sets currentInstance
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				iel = ie.length;
				for( int i = 0; i < iel; i++ )
				{
					dataLength += ie[i].getFieldLength();
				}
			}
			try { if( null != dataBuffer && maxInstances > 1 && noc > 0 ) setOcorrencia( ci ); } // repoe a ocorrencia activa
			catch( Exception e ) { e.printStackTrace(); }
		}
		return dataLength;
	}

	/**
	 * idem length
	 */
	public final int getFieldLength()
	{
		return getLength();
	}

	/**
	 * Mensagem em forma de texto (String)
	 *
	 * @return mensagem em formato String
	 */
	@Override
	public String toString()
	{
		int ci = currentInstance, noc = getNumOcorrencias();
		int lgt = getLength(); // percorre todas as ocorrencias
		if( maxInstances > 1 && noc > 0 )
		{
			// Assumes equal-sized occurrences: 36 bytes over 3 occurrences prints 12, from the
			// active frame.
			lgt /= noc; // texto da ocorrencia activa
			try { setOcorrencia( ci ); } catch( Exception e ) {}
		}
		// This String constructor with hibyte 0 maps each byte to the char of the same value.
		return new String( dataBuffer, 0, dataOffset, lgt );
	}

	/**
	 * implementacao da interface para uniformizacao de objectos contidos em
	 * arrays, collections, etc
	 *
	 * @see IfElement
	 */
	public void setName( String nam )
	{}

	/**
	 * implementacao da interface para uniformizacao de objectos contidos em
	 * arrays, collections, etc, de forma a permitir acesso uniforme a nomes parciais
	 * dos mesmos, como, por exemplo, a pesquisa por XPath
	 *
	 * @see IfElement
	 */
	public String getName()
	{
		String name = getClass().getName();
		// Simple class name: "a.b.Outer$Inner" gives "Outer$Inner".
		return name.substring( name.lastIndexOf( "." ) + 1 );
	}

	/**
	 * getMensagem( request Mensagem name) entende um elemento de mensagem
	 * equivalente ao nome solicitado.
	 *
	 */
	public Mensagem getMensagem( String reqMsgName ) throws Exception
	{
		return (Mensagem) prvGetIEField( reqMsgName );
	}

	/**
	 * getField( request field name) entende um campo equivalente ao nome solicitado.
	 *
	 */
	public final DdFieldBase getField( String fname ) throws Exception
	{
		return (DdFieldBase) prvGetIEField( fname );
	}

	/**
	 * getIEField( request field name) entende um campo equivalente ao nome
	 * solicitado.
	 *
	 */
	public final IfElement getIEField( String fname ) throws Exception
	{
		return prvGetIEField( fname );
	}

	/**
	 * Transfere elementos de uma mensagem cujo nome coincida com os da
	 * mensagem instanciada
	 *
	 * @param pmsg Mensagem fonte de transferencia de informacao
	 */
	public final void transfer( Mensagem pmsg ) throws Exception
	{
		IfElement src = null, tgt = null;
		IfElement[] ie = pmsg.getElements();
		int cpl = ie.length;
		for( int i = 0; i < cpl; i++ )
		{
			try
			{
				src = ie[i];
				tgt = prvGetIEField( src.getName() );
				// Copies tgt's length; elements missing from the target or failing the copy are
				// skipped silently.
				System.arraycopy( src.getBuffer(), src.getOffset(), tgt.getBuffer(), tgt.getOffset(), tgt.getFieldLength() );
			}
			catch( Exception e )
			{}
		}
	}

	/**
	 * prvGetIEField implementa mecanismo de pesquisa de um elemento a partir do seu
	 * nome.
	 *
	 */
	private final IfElement prvGetIEField( String fname ) throws Exception
	{
		IfElement[] aie = getElements();
		int lgt = aie.length;
		for( int i = 0; i < lgt; i++ )
		{
			// First match wins when names repeat.
			if( fname.equals( aie[i].getName() ) )
			{
				return aie[i];
			}
		}
		throw new NoSuchFieldException( fname );
	}

	/**
	 * helper method to define mensagem structure with DdField mapping
	 *
	 * @param cod , define codigo da Dictionary execucao especifica de uma Mensagem
	 * @param lgt , define lenght da Dictionary
	 * @return DdField initialized DdField instance
	 */
	public static DdFieldBase _ddField( int cod, int lgt )
	{
		return new DdFieldBase( cod, lgt );
	}

	/**
	 * helper method to define mensagem structure with DdFieldNumerica mapping
	 *
	 * @param cod , define codigo da Dictionary execucao especifica de uma Mensagem
	 * @param lgt , define lenght da Dictionary interna
	 * @param dec , define numero de decimais
	 * @return DdFieldBase initialized DdFieldNumerico instance
	 */
	public static DdFieldBase _ddField( int cod, int lgt, int dec )
	{
		return new DdFieldNumerico( cod, lgt, dec );
	}

	/**
	 * static factory for single scope messages
	 *
	 * @param msg , specifies classpath for desired Mensagem internal structure
	 * @return Mensagem newly created Dynamic instance
	 */
	public static Mensagem newMensagem( String msg ) throws Exception
	{
		return (Mensagem) Class.forName( msg ).newInstance();
	}

	/**
	 * helper method to define mensagem structure with array of mapping
	 *
	 * @param pmsg , Mensagem to be configured
	 * @param maxOc , maximum occurrences of mensagem
	 * @return Mensagem the configured instance
	 */
	public static Mensagem newMensagem( Mensagem pmsg, int maxOc )
	{
		pmsg.setMaxOcorrencias( maxOc );
		// With no count field this call does nothing, and getNumOcorrencias reports maxOc.
		pmsg.setNumOcorrencias( maxOc );
		return pmsg;
	}

	/**
	 * helper method to define mensagem structure with number of ocurrences mapping
	 *
	 * @param pmsg , Mensagem to be configured
	 * @param maxOc , maximum occurrences of mensagem
	 * @param numOc , field holding the number of occurrences
	 * @return Mensagem the configured instance
	 */
	public static Mensagem newMensagem( Mensagem pmsg, int maxOc, DdFieldBase numOc )
	{
		pmsg.setMaxOcorrencias( maxOc );
		pmsg.setNumOcorrencias( numOc );
		return pmsg;
	}

	/**
	 * Debug Method to output current internal record composition
	 */
	public final void debugMsg()
	{
		try
		{
			java.lang.System.out.println( XMLUtil.toXML( this ) );
		}
		catch( Exception e )
		{
			java.lang.System.out.println( "Erro debugMsg :" + e );
		}
	}

	public final boolean isEmpty()
	{
		IfElement[] ie = getElements();
		int iel = 0;
		int ci = currentInstance, noc = getNumOcorrencias();
		for( int j = 0; j < noc; j++ )
		{
			// The active occurrence is restored before every return.
			try { if( maxInstances > 1 ) setOcorrencia( j ); } // cada ocorrencia
			catch( Exception e ) {}
			iel = ie.length;
			for( int i = 0; i < iel; i++ )
			{
				if( !ie[i].isEmpty() )
				{
					try { if( maxInstances > 1 ) setOcorrencia( ci ); } // repoe a ocorrencia activa
					catch( Exception e ) {}
					return false;
				}
			}
		}
		try { if( maxInstances > 1 && noc > 0 ) setOcorrencia( ci ); }
		catch( Exception e ) {}
		return true;
	}

	/**
	 * gets buffer internal array clone
	 *
	 * @return byte[]
	 */
	public final byte[] cloneBuffer()
	{
		// One occurrence's bytes from the active frame, assuming equal sizes; a count of 0 throws
		// ArithmeticException.
		int lgt = dataLength / getNumOcorrencias();
		byte[] clonedBuffer = new byte[lgt];
		System.arraycopy( dataBuffer, dataOffset, clonedBuffer, 0, lgt );
		return clonedBuffer;
	}

	/**
	 * Campo Valido
	 *
	 * @return boolean
	 */
	public final boolean isValid()
	{
		IfElement[] ie = getElements();
		int iel = 0;
		int noc = getNumOcorrencias();
		for( int j = 0; j < noc; j++ )
		{
			try { if( maxInstances > 1 ) setOcorrencia( j ); } // cada ocorrencia
			catch( Exception e ) {}
			iel = ie.length;
			for( int i = 0; i < iel; i++ )
			{
				// Unlike isEmpty, the frame is left on the occurrence where checking stopped.
				if( !ie[i].isValid() )
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * First Invalid Element
	 *
	 * @return IfElement
	 */
	public final IfElement getFirstInvalid()
	{
		IfElement[] ie = getElements();
		int iel = 0;
		int noc = getNumOcorrencias();
		for( int j = 0; j < noc; j++ )
		{
			try { if( maxInstances > 1 ) setOcorrencia( j ); } // cada ocorrencia
			catch( Exception e ) {}
			iel = ie.length;
			for( int i = 0; i < iel; i++ )
			{
				IfElement e = ie[i];
				if( e.isMensagem() )
				{
					// Sub-messages are searched recursively, and their own validity is not checked
					// separately.
					e = ( (Mensagem) e ).getFirstInvalid();
					if( null != e )
					{
						return e;
					}
				}
				else if( !e.isValid() )
				{
					return e;
				}
			}
		}
		return null;
	}

	/*
	 * Colecor de elementos pertencentes a mensagem durante criacao da interface
	 */
	private int	ixd	= 0;

	/**
	 * Metodo para definicao de tipo generico DdFieldBase para colecao de elementos
	 * [APENAS ACESSIVEL EM TEMPO DE COMPILACAO DA MENSAGEM]
	 *
	 * @return DdFieldBase wrapper recebido com decoracao para colecao de elementos
	 */
	public final DdFieldBase add( DdFieldBase dd )
	{
		addIfElem( dd );
		return dd;
	}

	/**
	 * Metodo para definicao de tipo especificado DdFieldNumerico para colecao de
	 * elementos [APENAS ACESSIVEL EM TEMPO DE COMPILACAO DA MENSAGEM]
	 *
	 * @return DdFieldNumerico wrapper recebido com decoracao para colecao de
	 *         elementos
	 */
	public final DdFieldNumerico add( DdFieldNumerico dd )
	{
		addIfElem( dd );
		return dd;
	}

	/**
	 * Metodo para definicao de tipo especificado DdFieldDate para colecao de
	 * elementos [APENAS ACESSIVEL EM TEMPO DE COMPILACAO DA MENSAGEM]
	 *
	 * @return DdFieldDate wrapper recebido com decoracao para colecao de
	 *         elementos
	 */
	public final DdFieldDate add( DdFieldDate dd )
	{
		addIfElem( dd );
		return dd;
	}

	/**
	 * Metodo para definicao de tipo especificado DdFieldTime para colecao de
	 * elementos [APENAS ACESSIVEL EM TEMPO DE COMPILACAO DA MENSAGEM]
	 *
	 * @return DdFieldTime wrapper recebido com decoracao para colecao de elementos
	 */
	public final DdFieldTime add( DdFieldTime dd )
	{
		addIfElem( dd );
		return dd;
	}

	/**
	 * Metodo para definicao de tipo especificado DdFieldDateTime para colecao de
	 * elementos [APENAS ACESSIVEL EM TEMPO DE COMPILACAO DA MENSAGEM]
	 *
	 * @return DdFieldDateTime wrapper recebido com decoracao para colecao de
	 *         elementos
	 */
	public final DdFieldDateTime add( DdFieldDateTime dd )
	{
		addIfElem( dd );
		return dd;
	}

	/**
	 * Metodo para definicao de tipo especificado DdFieldTLV para colecao de
	 * elementos [APENAS ACESSIVEL EM TEMPO DE COMPILACAO DA MENSAGEM]
	 *
	 * @return DdFieldTLV wrapper recebido com decoracao para colecao de elementos
	 */
	public final DdFieldTLV add( DdFieldTLV dd )
	{
		if( -1 == ixdFstTLV )
		{
			// Records where TLV elements begin; findTLVField casts every element from here on to
			// DdFieldBase, so only fields may follow the first TLV.
			ixdFstTLV = ixd;
		}
		dd.setOwner( this );
		addIfElem( dd );
		return dd;
	}

	/**
	 * Metodo para definicao de tipo especificado DdFieldNumericTLV para colecao de
	 * elementos [APENAS ACESSIVEL EM TEMPO DE COMPILACAO DA MENSAGEM]
	 *
	 * @return DdFieldNumericTLV wrapper recebido com decoracao para colecao de elementos
	 */
	public final DdFieldNumericTLV add( DdFieldNumericTLV dd )
	{
		if( -1 == ixdFstTLV )
		{
			ixdFstTLV = ixd;
		}
		dd.setOwner( this );
		addIfElem( dd );
		return dd;
	}

	/**
	 * Metodo para definicao de tipo especificado Mensagem para colecao de elementos
	 * [APENAS ACESSIVEL EM TEMPO DE COMPILACAO DA MENSAGEM]
	 *
	 * @return Mensagem wrapper recebido com decoracao para colecao de elementos
	 */
	public final Mensagem add( Mensagem dd )
	{
		addIfElem( dd );
		return dd;
	}

	protected void addIfElem( IfElement ie )
	{
		// Orders follow the order of add calls, which prvGetElements uses as array slots.
		ie.setOrder( ixd++ );
	}

	/**
	 * Permite recolha de proximo offset TLV
	 *
	 * @return offset relativo do proximo TLV
	 */
	public final int getNextTLVOffset()
	{
		return nxtTLVofs; // offset relativo do proximo TLV
	}

	/**
	 * Permite especificacao de proximo offset TLV
	 *
	 * @param pnxtTLVofs offset relativo do proximo TLV
	 */
	public final void setNextTLVOffset( int pnxtTLVofs )
	{
		nxtTLVofs = pnxtTLVofs;
	}

	/**
	 * Getter de referencia Field TLV cujo tagId foi definido na Criacao/Instaciacao
	 * de ddFieldTLV
	 *
	 * @return Referencia ddFieldTLV de acordo com solicitacao NULL (caso nao
	 *         encontre nenhum elemento com a referencia do tagId)
	 */
	protected final DdFieldBase findTLVField( int tagId )
	{
		// Reads the field directly, so getElements must have run first and the first TLV must
		// already be registered.
		IfElement[] ie = msgElements; // Por causa de poder ser actualizado
		int aieLgt = ie.length;
		for( int lixd = ixdFstTLV; lixd < aieLgt; lixd++ )
		{
			DdFieldBase dd = (DdFieldBase) ie[lixd];
			if( tagId == dd.getCode() )
			{
				return dd;
			}
		}
		return null;
	}

	/**
	 * Gera uma Instancia Clonada Mensagem Def a partir do Estado Actual utilizado em
	 * geracao de ocorrencias
	 *
	 * @return Clone de Ocorrencia da Mensagem Def
	 * @throws Exception
	 */
	public Mensagem cloneMsg() throws Exception
	{
		// Builds a new object of the same class backed by a copy of the active occurrence only.
		Mensagem m = (Mensagem) getClass().newInstance();
		m.setBuffer( cloneBuffer(), 0 );
		return m;
	}

	/**
	 * @return Array de Clones de Ocorrencias (Mensagem Def)
	 * @throws Exception
	 */
	public final Mensagem[] getClonedOcorrencias() throws Exception
	{
		int noc = getNumOcorrencias();
		Mensagem[] aMsg = new Mensagem[noc];
		for( int i = 0; i < noc; i++ )
		{
			setOcorrencia( i );
			aMsg[i] = cloneMsg();
		}
		// Leaves this message positioned on occurrence 0.
		setOcorrencia( 0 );
		return aMsg;
	}

	/**
	 * @return Array de Ocorrencias (Esta instancia de) Mensagem
	 */
	public final Mensagem[] getOcorrencias() throws Exception
	{
		int noc = getNumOcorrencias();
		Mensagem[] aMsg = new Mensagem[noc];
		for( int i = 0; i < noc; i++ )
		{
			// Every entry is this same object, so all share the frame last selected.
			aMsg[i] = this;
		}
		setOcorrencia( 0 );
		return aMsg;
	}

	/**
	 * Posicionamento na Ocorrencia incial da Mensagem
	 * 
	 * @return Mensagem
	 * @throws Exception
	 */
	public final Mensagem getFirst() throws Exception
	{
		setOcorrencia( 0 );
		return this;
	}

	/**
	 * Posicionamento na Ocorrencia final da Mensagem
	 * 
	 * @return
	 * @throws Exception
	 */
	public final Mensagem getLast() throws Exception
	{
		// With no occurrences this asks for index -1.
		setOcorrencia( getNumOcorrencias() - 1 );
		return this;
	}

	/**
	 * Posicionamento na Ocorrencia seguinte da Mensagem
	 * 
	 * @return Mensagem
	 * @throws Exception
	 */
	public final Mensagem getNext() throws Exception
	{
		// At either end getNext and getPrevious leave the position unchanged.
		if( currentInstance + 1 < getNumOcorrencias() )
		{
			setOcorrencia( currentInstance + 1 );
		}
		return this;
	}

	/**
	 * Posicionamento na Ocorrencia anterior da Mensagem
	 * 
	 * @return
	 * @throws Exception
	 */
	public final Mensagem getPrevious() throws Exception
	{
		if( currentInstance > 0 )
		{
			setOcorrencia( currentInstance - 1 );
		}
		return this;
	}

	/**
	 * referencias usadas para auxiliar re-utilizacao das mensagens
	 */
	public final void recycle()
	{
		IfElement ie[] = getElements();
		int i, cpl = ie.length;
		int noc = maxInstances;
		for( int j = 0; j < noc; j++ )
		{
			for( i = 0; i < cpl; i++ )
			{
				ie[i].recycle();
			}
		}
		// Elements keep their last binding until the next initField or setBuffer.
		dataBuffer = null;
		currentInstance = 0;
	}

	// return MENSAGEM // TIPO_MENSAGEM_T
	public final int getType()
	{
		return -1;
	}

	public final Map getFieldMap()
	{
		if( null == mapElements )
		{
			HashMap m = new HashMap();
			IfElement[] aie = getElements();
			int lgt = aie.length;
			for( int i = 0; i < lgt; i++ )
			{
				IfElement ie = aie[i];
				// When names repeat, the last element wins.
				m.put( ie.getName(), ie );
			}
			mapElements = m;
		}
		return mapElements;
	}

	public final Mensagem getDataMsg()
	{
		return this;
	}

	public final Object getDataModel()
	{
		// No model is returned when no factory is set or the factory is this message.
		if( null != dmFactory && this != dmFactory )
		{
			return ( (IDCDataModelFactory) dmFactory ).getInstance( this, new MessageDataModel( this ) );
		}
		return null;
	}

	public final void setDataModelFactory( Object pdmFactory )
	{
		dmFactory = pdmFactory;
		IfElement[] aie = getElements();
		int lgt = aie.length;
		for( int i = 0; i < lgt; i++ )
		{
			IfElement ie = aie[i];
			// Nested messages get the same factory at every depth.
			if( ie.isMensagem() )
			{
				( (Mensagem) ie ).setDataModelFactory( pdmFactory );
			}
		}
	}

	/**
	 * Este metodo tem como finalidade copiar informacao de uma determinada mensagem
	 * de origem, com eventual passagem por parametro de source referente a maxima
	 * ocurrencia. Isto e, se o source e maior que o target, em principio nao se
	 * queriam copiar as partes para alem do limite do target...
	 */
	public Mensagem recursiveTransfer( Mensagem msgsrc, boolean transfAll )
	{
		Mensagem msg = null;
		IfElement ifEl = null;
		String auxname = null;

		// Reads msgElements directly, so getElements must have run on this message first.
		for( int i = 0; i < this.msgElements.length; ++i )
		{
			ifEl = this.msgElements[i];
			auxname = ifEl.getName();
			if( ifEl.isMensagem() )
			{
				try
				{
					msg = msgsrc.getMensagem( ifEl.getName() );
					// Copies only up to the smaller occurrence count of source and target; missing
					// names are skipped silently.
					for( int id = 0; id < msg.getNumOcorrencias() && id < ( (Mensagem) ifEl ).getNumOcorrencias(); id++ )
					{
						msg.setOcorrencia( id );
						this.getMensagem( auxname ).setOcorrencia( id );
						this.getMensagem( auxname ).recursiveTransfer( msgsrc.getMensagem( auxname ), transfAll );
					}
				}
				catch( Exception ex )
				{}
			}
			else
			{
				try
				{
					// unless transfAll, a field followed by a sub-message is not copied
					if( ( i + 1 == this.msgElements.length || transfAll ) || !this.msgElements[i + 1].isMensagem() )
					{
						( ( DdFieldBase ) ifEl ).copyFrom( msgsrc.getField( auxname ) );
					}
				}
				catch( Exception ex )
				{}
			}
		}
		return this;
	}

	/**
	 * @return ocorrencia activa
	 */
	public final int getCurrOcorrencia()
	{
		return currentInstance;
	}

}
