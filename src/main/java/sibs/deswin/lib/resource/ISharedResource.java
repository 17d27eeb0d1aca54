/*
 * Adds exclusive use: lock reports whether the resource was taken, and unlock gives it back.
 */
package sibs.deswin.lib.resource;

public interface ISharedResource extends IResource {

	public boolean lock();
	public void unlock();

} //-----
