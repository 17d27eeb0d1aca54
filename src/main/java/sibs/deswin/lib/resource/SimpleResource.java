/*
 * Base resource holding a Property configuration, a log stream and a status: 0 stopped, 1 started,
 * 2 locked. Start and stop set the status, stamp the time and log. Reload and recycle are a stop
 * followed by a start.
 */
package sibs.deswin.lib.resource;

import sibs.deswin.lib.util.DateUtils;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;

public class SimpleResource implements ISharedResource {

	private long _tmp = 0;
	private int _sta = 0;

	protected Property _ppt = null;
	protected ILogStream _log = new LogStream();

	public long getTimeStamp() {

		return _tmp;

	} //-----

	public void config(Property ppt) throws Exception {

		_ppt = ppt;

	} //-----

	public Property getConfig() {

		return _ppt;

	} //-----

	public String getName() {

		// config must be called first; with no Property set, name, designation and logging fail.
		return _ppt.getKey();

	} //-----

	public String getDesignation() {

		// Falls back to the key when no _RSC_Design item is configured.
		String str = _ppt.getItem(_RSC_Design);

		if (null == str) {

			str = _ppt.getKey();

		} //-----

		return str;

	} //-----

	public void start() throws Exception {

		_sta = 1;

		_tmp = DateUtils.getDateTime();

		log("Started:" + _ppt);

	} //-----

	public void stop() throws Exception {

		_sta = 0;

		_tmp = DateUtils.getDateTime();

		log("Stopped");

		if (null != _log) {

			_log.close();

		} //-----

	} //-----

	public void reload() throws Exception {

		stop();

		// Reapplies the current Property, so a subclass's config runs again between stop and
		// start.
		config(getConfig());

		start();

	} //-----

	public void recycle() throws Exception {

		stop();

		start();

	} //-----

	public void setLogStream(ILogStream log) {

		_log = log;

	} //-----

	public ILogStream getLogStream() {

		return _log;

	} //-----

	protected void log(String _str) {

		_log.info("Resource:" + _ppt.getKey() + ":" + _str);

	} //-----

	//---- ISharedResource

	public int getStatus() {

		return _sta;

	} //-----

	public boolean lock() {

		// Locking succeeds only from the started state, so a stopped or already locked resource
		// returns false.
		if (1 == _sta) {

			_sta = 2;

			return true;

		} //-----

		return false;

	} //-----

	public void unlock() {

		// Returns to started whatever the current status is.
		_sta = 1;

	} //-----

	//---- class (must be an IResource to instanciate)
	public static IResource factory(String rscName) throws Exception {

		// Needs a public no-argument constructor, and a class that is not an IResource fails the
		// cast.
		return (IResource) Class.forName(rscName).newInstance();

	} //-----

	public IResource[] getNestedResources() {

		return null;

	} //-----

} //-----
