/*
 * Checked exception whose only constructor takes a message, passed to Exception unchanged.
 */
package sibs.deswin.lib.com;

public class TimeoutException extends Exception {
	public  TimeoutException(String s) {
		super(s);
	}
}
