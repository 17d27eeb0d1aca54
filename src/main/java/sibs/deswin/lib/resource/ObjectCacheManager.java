/*
 * Keeps one ObjectCache per class, created on first request, for taking out and returning pooled
 * objects.
 */
package sibs.deswin.lib.resource;

import java.util.HashMap;

public class ObjectCacheManager {

	private HashMap cache = new HashMap();

	//---- object cache services
	public final Object getMessage(Class cls) throws Exception {

		ObjectCache mc = (ObjectCache) cache.get(cls);

		if (null == mc) {

			mc = new ObjectCache(cls);

			synchronized (cache) {

				cache.put(cls, mc);

			} //-----

		} //-----

		return mc.get();

	} //-----

	public final void putMessage(IObjectChacheable obc) {

		if (null != obc) {

			obc.recycle();

			try {

				// Objects whose class was never requested find no cache; the failure is swallowed
				// and the object is dropped.
				ObjectCache mc = (ObjectCache) cache.get(obc.getClass());

				mc.put(obc);

			} catch (Exception e) {

			} //-----

		} //-----

	} //-----

} //-----
