/*
 * Poolable object; the cache managers call recycle to reset it before storing it for reuse.
 */
package sibs.deswin.lib.resource;

public interface IObjectChacheable  {

	public void recycle();

} //-----
