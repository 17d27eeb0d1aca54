/*
 * Carries who, what and where strings, plus a combined audit text.
 */
package sibs.deswin.lib.util;

public interface IAuditLogInfo {
	public String getWho();
	public String getWhat();
	public String getWhere();

	public String getAllAuditInfo();

	public void setWhat(String what);

	public void setWhere(String where);

	public void setWho(String who);
}
