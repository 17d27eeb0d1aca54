/*
 * Keeps a pool of instances of one class, each built through its no-argument constructor. get
 * hands out an idle instance or builds a new one while fewer than max exist; put takes one back,
 * keeping it only while fewer than min sit idle.
 */
package sibs.deswin.lib.resource;

import java.util.LinkedList;

public class ObjectCache {

	private Class cls;
	private LinkedList list;
	private int min;
	private int max;
	/**
	 * Counts instances built and not yet discarded by put, whether idle or handed out.
	 */
	private int cnt;

	public ObjectCache(Class c) {

		cls = c;

		list = new LinkedList();

		min = 0;
		max = Integer.MAX_VALUE;
		cnt = 0;

	} //-----

	public ObjectCache(Class c, int pmin, int pmax) {

		this(c);

		if (pmax > 0) {

			max = pmax;

		} //-----

		if (pmin > 0) {

			if (pmin > max) {

				// A minimum above the maximum is cut down to it: pmin 5 with pmax 3 gives min 3
				// and three prebuilt instances.
				pmin = max;

			} //-----

			min = pmin;

			for (int i = 0; i < pmin; i++) {

				list.add(add());

			} //-----

		} //-----

	} //-----

	private Object add() {

		// If the constructor fails, the exception is swallowed, null is returned and cnt is left
		// unchanged.
		Object o = null;

		try {

			o = cls.newInstance();
	
			cnt++;

		} catch (Exception e) {

		} //-----

		return o;

	} //-----

	public Object getKey() {

		return cls.getName();

	} //-----

	public synchronized Object get() throws Exception {

		try {

			synchronized (list) {
	
				return list.removeFirst();

			} //-----

		} catch (Exception e) {

			// removeFirst throws on an empty list, so reaching here means nothing is idle.
			if (cnt < max) {

				return add();

			} //-----

			throw new Exception("maxobjects:" + cls.getName());

		} //-----

	} //-----

	public synchronized void put(Object o) {

		// With min 0 every returned object is kept; otherwise, once min objects are idle, the
		// extra one is dropped from the count and released.
		if (   (min > 0)
			&& (list.size() >= min )) {

			cnt--;

			if (o instanceof IWork) {

				((IWork) o).release();

			} //-----

		} else {

			synchronized (list) {

				list.add(o);

			} //-----

		} //-----

	} //-----

	public int size() {

		return cnt;

	} //-----

	public int inUse() {

		return cnt - list.size();

	} //-----

	public void release() {

		synchronized (list) {

			while (!(list.isEmpty())) {

				Object o = list.removeFirst();

				if (o instanceof IWork) {

					((IWork) o).release();

				} //-----

			} //-----

		} //-----

	} //-----

} //-----
