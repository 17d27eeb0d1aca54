/*
 * Hands work items to threads; RunnablePool implements both methods the same way.
 */
package sibs.deswin.lib.resource;

public interface IWorkManager {

	public void startWork(IWork iwk) throws Exception;
	public void scheduleWork(IWork iwk) throws Exception;

} //-----
