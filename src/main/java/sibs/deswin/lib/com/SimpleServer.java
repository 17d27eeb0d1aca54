/*
 * Runs a configurable listening server that hands each received message to a subclass through
 * dspMessage. config stores the Property and, if no log is set yet, opens a file log under the
 * configured log root. start reads the port, connection count, optional keystore and tuning items,
 * creates the PersServerConnection on the first call only, and calls connectAll with this object
 * as consumer. stop disconnects and closes the log, while reload and recycle chain stop and start.
 * runningStatus and lstTimeStamp record the last start or stop.
 */
package sibs.deswin.lib.com;

import java.io.File;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.io.ConnectionStatistics;
import sibs.deswin.lib.resource.IResource;
import sibs.deswin.lib.util.DateUtils;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;

public abstract class SimpleServer implements IResource, IPersComConsumer {
	protected Property _ppt = null;
	protected ILogStream _log = null;
	protected int _dbg = 0;
	private int runningStatus = 0;
	private long lstTimeStamp = 0;
	private PersServerConnection psconnection = null;
	protected int max_nbr_connections=0;
	protected int minmsglgt=0;

	public void setDebug(int dbg) {
		_dbg = dbg;
	}

	public long getTimeStamp() { return lstTimeStamp; }

	public void config(Property ppt) throws Exception {
		_ppt = ppt;
		if (null == _log)
			  createLogStream();
	}

	public void setMaxConnections(int num) {
		max_nbr_connections = num;
	}

	public Property  getConfig() {
		return _ppt;
	}

	/**
	 * config must have run first, since _ppt is null until then.
	 */
	public String getName() { return _ppt.getKey(); }
	public String getDesignation() {
		String str=_ppt.getItem("rscdgn");
		if (null == str)
			str = _ppt.getKey();
		return str;
	}

	public abstract void dspMessage(SocketIO socket, ByteBuffer message);

	public void start() throws Exception {
		// The port item is required; if it is missing or not numeric, parseInt throws and start
		// fails before anything is set up.
		int _port = Integer.parseInt(_ppt.getItem("port"));
		int _nconn = 0;
		try {
			_nconn = Integer.parseInt(_ppt.getItem("conn"));
			// A positive max_nbr_connections caps the configured count, so conn=50 with a cap of
			// 20 gives 20; a cap of 0 leaves conn unchanged.
			if (max_nbr_connections > 0 && _nconn > max_nbr_connections)
				_nconn = max_nbr_connections;
		}
		catch (Exception e) {
			// If conn is missing or not numeric, the cap is used as the count, which is 0 unless
			// setMaxConnections was called.
			_nconn = max_nbr_connections;
		}
		// The connection is built only once, so recycle and reload keep the first port and
		// keystore settings.
		if (null == psconnection) {
			psconnection = new PersServerConnection(_port);
			psconnection.getConnectionStats().setName(getName());
			psconnection.getConnectionStats().setType(ConnectionStatistics.LISTENER);
			String ks = _ppt.getItem("ks.file");
			if (null != ks) {
				ISSLSocketFactory isf = PersSocketFactory.getSSLSocketFactory();
				isf.setKeyStore(ks, _ppt.getItem("ks.psw.file"), _ppt.getItem("ks.pkpsw.file"));
				String prm = _ppt.getItem("needClientAuth");
				boolean needClientAuth = (null != prm) && prm.equalsIgnoreCase("true");
				isf.setNeedClientAuth(needClientAuth);
				psconnection.setSocketFactory(isf);
			}
		}
		// Unparsable optional numbers are ignored, so the earlier setting stays in place.
		String prm = _ppt.getItem("msgsize0");
		if (null != prm) {
			try {
				psconnection.setSizeInLength(Integer.parseInt(prm));
			}
			catch (Exception e) {
			}
		}
		prm = _ppt.getItem("socktimeout");
		if (null != prm) {
			try {
				psconnection.setSocketTimeout(Integer.parseInt(prm));
			}
			catch (Exception e) {
			}
		}
		prm = _ppt.getItem("minmsglgt");
		if (null != prm) {
			try {
				minmsglgt = Integer.parseInt(prm);
			}
			catch (Exception e) {
			}
		}
		try {
			// Reading dbg here, as well as when the log was created, lets a restart pick up a
			// changed level.
			setDebug(Integer.parseInt(_ppt.getItem("dbg")));
		}
		catch (Exception e) {
		}
		psconnection.setLogStream(_log);
		psconnection.setDebug(_dbg);
		psconnection.connectAll(this, _nconn, 0L);
		runningStatus = 1;
		lstTimeStamp = DateUtils.getDateTime();
		log("Started:" + _ppt);
	}

	private void createLogStream() {
		File f;
		String prm = _ppt.getItem("logroot");
		if (null == prm)
			prm = "logs";
		// The log directory is logroot/key, with logroot defaulting to "logs", so servers with
		// different keys log to different directories.
		f = new File(new File(prm), _ppt.getKey());
		f.mkdirs();
		LogStream ls = new LogStream(f.toString(), ILogStream.FILE);
		try {
			setDebug(Integer.parseInt(_ppt.getItem("dbg")));
		} catch (Exception e) {
		}
		try {
			prm = _ppt.getItem("flush");
			boolean flush = (null == prm) ? false : prm.equalsIgnoreCase("true");
			ls.setWriteFlush(flush);
		} catch (Exception e) {
		}
		try {
			ls.setMaxRecords(Long.parseLong(_ppt.getItem("logmaxrecs")));
		} catch (Exception e) {
		}
		try {
			ls.setMaxInterval(Long.parseLong(_ppt.getItem("logmaxtime")));
		} catch (Exception e) {
		}
		setLogStream(ls);
	}

	public void stop() throws Exception {
		// start must have run first, or psconnection is still null.
		psconnection.disconnect();
		runningStatus = 0;
		lstTimeStamp = DateUtils.getDateTime();
		log("Stopped:" + _ppt);
		if (null != _log) {
			_log.close();
		}
	}

	public void reload() throws Exception {
		stop();
		config(getConfig());
		start();
	}

	public void recycle() throws Exception {
		stop();
		start();
	}

	public void setLogStream(ILogStream log) {
		_log = log;
	}

	protected void log(String pstr) {
		if (null != _log)
			_log.info(pstr);
	}

	public int getStatus() {
		return runningStatus;
	}

	public void trace() {
	}

	/*
	 * IPersComConsumer Interface
	 */
	public void showConnectionStatus(PersConnection pcon, SocketIO psio, int pevt) {
		// Only timeout events act, by closing that socket; every other event is ignored.
		if (pevt == IPersComConsumer.PCON_TIMEOUT)
			psio.close();
	}

	/*
	 * Static Instances
	 */
	public static IResource getInstance(String clsName) throws Exception {
		// The class must have a public no-argument constructor and implement IResource, or the
		// cast fails.
		return (IResource) Class.forName(clsName).newInstance();
	}
	public ConnectionStatistics getConnectionStats() {
		return psconnection.getConnectionStats();
	}
	public IResource[] getNestedResources() {
		return null;
	}
}
