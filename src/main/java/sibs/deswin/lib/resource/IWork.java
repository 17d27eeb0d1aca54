/*
 * Runnable work item that can also be told to release itself.
 */
package sibs.deswin.lib.resource;

public interface IWork extends Runnable {

	public void release();

} //-----
