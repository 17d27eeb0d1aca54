/*
 * Builds a set of shared resources from a property file and hands out whichever one can be locked.
 * config reads the resource class and file location, then creates and configures each resource.
 * start and stop reach every resource before the base class. getResource polls getFreeResource,
 * sleeping between failed attempts.
 */
package sibs.deswin.lib.resource;

import java.io.File;

import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

public class ResourceContainer extends SimpleResource {

	private ISharedResource[] _res = null;
	private int _ndx = 0;
	private int _cnt = 0;
	private int _out = 0;
	/**
	 * The default of -1 makes getResource() retry without limit.
	 */
	private int _rty = -1;
	/**
	 * Nothing here changes this flag, so lookup rotates round-robin.
	 */
	private boolean _rrb = true;

	public ResourceContainer() {
	} //-----

	public void config(Property ppt) throws Exception {

		config(ppt, getClass().getClassLoader());

	} //-----

	public void config(Property ppt, ClassLoader loader) throws Exception {

		super.config(ppt);

		//---- read config
		String cls = _ppt.getItem(_RSC_Classe);
		String dir = _ppt.getItem(_RSC_CfgDir);
		String cfg = _ppt.getItem(_RSC_Config);

		PropertyFile ppf = null;

		// Without a config directory, the file name is used as given.
		if (null == dir) {

			ppf = new PropertyFile(new File(cfg));

		} else {

			ppf = new PropertyFile(new File(new File(dir), cfg));

		} //-----

		String[] resources = ppf.getKeys();

		int nbrResources = resources.length;

		_cnt = nbrResources;

		Property rscppt = null;

		// A single entry can describe a pool: conn sets how many copies to build, and timeout and
		// retry become the defaults for getResource(). An absent or unparsable value keeps the
		// earlier setting.
		if (1 == nbrResources) {

			rscppt = (Property) ppf.getProperty(resources[0]);

			try {

				_cnt = Integer.parseInt(rscppt.getItem("conn"));

			} catch (Exception e) {
			} //-----

			try {

				_out = Integer.parseInt(rscppt.getItem("timeout"));

			} catch (Exception e) {
			} //-----

			try {

				_rty = Integer.parseInt(rscppt.getItem("retry"));

			} catch (Exception e) {
			} //-----

		} //-----

		_res = new ISharedResource[_cnt];

		for (int i = 0; i < _cnt; i++) {

			// Each resource gets its own entry only when the count matches the entries; with one
			// entry and conn 4, all four share one Property object.
			if (_cnt == nbrResources) {

				rscppt = (Property) ppf.getProperty(resources[i]);

			} //-----

			if (null != dir) {

				rscppt.setItem(_RSC_CfgDir, dir);

			} //-----

			// The class is loaded through the given loader without initializing it here;
			// newInstance runs that initialization and needs a no-argument constructor.
			_res[i] = (ISharedResource) Class.forName(cls, false, loader).newInstance();

			_res[i].setLogStream(_log);
			_res[i].config(rscppt);

		} //-----

	} //-----

	public void start() throws Exception {

		for (int i = 0; i < _cnt; i++) {

			_res[i].start();

			_log.info(getName() + ":start:" + _res[i].getName());

		} //-----

		super.start();

	} //-----

	public void stop() throws Exception {

		for (int i = 0; i < _cnt; i++) {

			_res[i].stop();

			_log.info(getName() + ":stop:" + _res[i].getName());

		} //-----

		super.stop();

	} //-----

	public int getSize() {

		return _cnt;

	} //-----

	public ISharedResource getResource() throws Exception {

		return getResource(_out, _rty);

	} //-----

	public ISharedResource getResource(int _tmt) throws Exception {

		// With retry 0, the first failure is rethrown, so no sleep happens.
		return getResource(_tmt, 0);

	} //-----

	public ISharedResource getResource(int _tmt, int _retry) throws Exception {

		int cnt = 0;

		while(true) {

			try {

				return getFreeResource();

			} catch(Exception e) {

				// Retry -1 loops until a resource frees, without sleeping. With retry 2, the first
				// two failures each sleep _tmt ms, and the third makes cnt 3 and is rethrown.
				if (-1 != _retry) {

					if (++cnt > _retry) {

						throw e;

					} //-----

					Thread.sleep(_tmt);

				} //-----

			} //-----

		} //-----

	} //-----

	public synchronized ISharedResource getFreeResource() throws Exception {

		for (int i = 0; i < _cnt; i++) {

			// Rotation starts after the last index tried: with three resources and _ndx 0, the
			// order is 1, 2, 0.
			if (_rrb) {

				if (++_ndx == _cnt) {

					_ndx = 0;

				} //-----

			} else {

				_ndx = i;

			} //-----

			// Only a resource whose lock() succeeds is returned, with the container's log stream
			// reattached first.
			if (_res[_ndx].lock()) {

				_log.info(getName() + ":Resource:" + _res[_ndx].getName());

				_res[_ndx].setLogStream(_log);

				return _res[_ndx];

			} //-----

		} //-----

		throw new Exception("No Resource Available");

	} //-----

	public IResource[] getNestedResources() {

		return _res;

	} //-----

} //-----
