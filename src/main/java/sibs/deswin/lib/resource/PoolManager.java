/*
 * Static registry of ObjectCache pools keyed by class or by an owner object. getInstance creates a
 * cache with bounds 0 and 0 on first use. putInstance recycles an object and returns it to its
 * class's cache. Its run and release do nothing.
 */
package sibs.deswin.lib.resource;

import java.util.HashMap;

public class PoolManager implements IWork {

	//---- object cache services
	private static final HashMap cache = new HashMap();

	public final static ObjectCache defineCache(Class cls, int min, int max) throws Exception {

		ObjectCache mc = new ObjectCache(cls, min, max);

		synchronized (cache) {

			cache.put(cls, mc);

		} //-----

		return mc;

	} //-----

	public final static Object getInstance(Class cls) throws Exception {

		ObjectCache mc = (ObjectCache) cache.get(cls);

		if (null == mc) {

			mc = defineCache(cls, 0, 0);

		} //-----

		return mc.get();

	} //-----

	public final static void putInstance(Object obj) {

		if (null != obj) {

			if (obj instanceof IObjectChacheable) {

				((IObjectChacheable) obj).recycle();

			} //-----

			try {

				// Objects with no cache for their exact runtime class are silently dropped.
				ObjectCache mc = (ObjectCache) cache.get(obj.getClass());

				mc.put(obj);

			} catch (Exception e) {

			} //-----

		} //-----

	} //-----

	public final static ObjectCache putObjectCache(Object obj, ObjectCache mc) {

		synchronized (cache) {

			// Any object can be the key; RunnablePool registers its thread cache under itself.
			cache.put(obj, mc);

		} //-----

		return mc;

	} //-----

	public void run() {} //-----
	public void release() {} //-----

} //-----
