package sibs.deswin.lib.io;

/**
 * Execucao de uma interaccao reencaminhada para outra interaccao
 */
public interface IForwardExecInteraction {

	public ByteBuffer exec(IExecInteraction interaction, ByteBuffer bb) throws Exception;

}
