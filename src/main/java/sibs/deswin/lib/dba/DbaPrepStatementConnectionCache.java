/*
 * Caches prepared statements for each JDBC connection. getStatement looks up the connection's
 * inner cache, creating it on first use. The inner cache prepares a statement from the command
 * object's toString text on a miss and records when it was last used. renew periodically closes
 * and drops the caches of connections idle longer than the unused threshold, while recycle forgets
 * every entry without closing anything.
 */
package sibs.deswin.lib.dba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class DbaPrepStatementConnectionCache {

	// customization
	private long tstamp=System.currentTimeMillis();
	/**
	 * Minimum milliseconds between sweeps in renew; zero turns sweeping off entirely.
	 */
	private long intRnw=30000;
	/**
	 * Idle milliseconds after which renew closes a connection's statements, e.g. a cache last used
	 * at t is closed by a sweep at t+120001.
	 */
	private long unused=120000;
	
	private HashMap hm=new HashMap();
	 
	public DbaPrepStatementConnectionCache() {
	}

	public void setIntervalRenew(long ms) {
		intRnw=ms;
	}

	/**
	 * 
	 * @param ms the amount of milliseconds a PreparedStatement should remain on cache
	 */
	public void setTimeUnused(long ms) {
		unused=ms;
	}
	
	public void renew() {
		if (hm.isEmpty()) return;
		if (0l==intRnw) 	return;
		long nt=System.currentTimeMillis(); 
		// With the default 30000, a call 10000 ms after the last sweep returns without scanning.
		if(nt-tstamp < intRnw) return;
		// Keys are copied to an array so entries can be removed from the map during the loop.
		Object[] array=hm.keySet().toArray();
		Object key;
		DbaPrepStatementCache dpsc;
		for(int i=0;i<array.length;i++) {
			key=array[i];
			dpsc=(DbaPrepStatementCache)hm.get(key);
			if ((nt-dpsc.getDtUsed())>unused)  {
				dpsc.close();
				hm.remove(key);
			}
		}
		// The timer restarts only after a full sweep, not after the early returns above.
		tstamp=System.currentTimeMillis();
	}

	public void recycle() {
		// Entries are dropped without closing their statements.
		hm.clear();
	}
	
	
	public PreparedStatement getStatement(Connection pcon, Object ps) throws SQLException {
		DbaPrepStatementCache dpsc=(DbaPrepStatementCache)hm.get(pcon);
		if (dpsc==null) {
			dpsc=new DbaPrepStatementCache();
			hm.put(pcon,dpsc);
		}
		return dpsc.getPreparedStatement(pcon,ps);
	}
	
	
	/**
	 * 
	 * Overcome unused objects
	 *
	 */
	private class DbaPrepStatementCache {
		
		private long dtUsed;
		
		/**
		 * 	PreparedStatement cache of one connection, keyed by the
		 * command object used to build the SQL text
		 */
		
		private HashMap hmPrepStatements=new HashMap();
		
		public DbaPrepStatementCache() {
		}
		
		public void close() {
			Object[] array=hmPrepStatements.values().toArray();
			PreparedStatement ps;
			for(int i=0;i<array.length;i++) {
				try {
					ps=(PreparedStatement)array[i];
					ps.close();
				} catch (SQLException e) {
					// A failed close is printed and the loop continues, so the remaining
					// statements are still closed before the map is cleared.
					e.printStackTrace();
				}
			}
			recycle();
		}
		
		public void recycle() {
			hmPrepStatements.clear();
		}
		public PreparedStatement getPreparedStatement(Connection pcon,
				Object ps) throws SQLException {
			
			// 	check if PreparedStatement exists
			PreparedStatement p=(PreparedStatement) hmPrepStatements.get(ps);
			if(null==p) {
				p=pcon.prepareStatement(ps.toString());
				hmPrepStatements.put(ps,p);
			}
			// Updated on hits and misses alike; renew compares this against its sweep time.
			dtUsed=System.currentTimeMillis();
			return p;
		}

		public long getDtUsed() {
			return dtUsed;
		}
	}
}
