package sibs.deswin.lib.io;

/**
 * Execucao de uma interaccao sobre um ByteBuffer
 */
public interface IExecInteraction {

	public ByteBuffer exec(ByteBuffer bb) throws Exception;
	
}
