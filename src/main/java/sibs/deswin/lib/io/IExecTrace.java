package sibs.deswin.lib.io;

public interface IExecTrace {

	/** Debugger de dados */
	public void trace(ByteBuffer bb, int opr) throws Exception;

	/** Debugger de mensagens */
	public void trace(IReqContext reqCtx, String msg) throws Exception;
	
}
