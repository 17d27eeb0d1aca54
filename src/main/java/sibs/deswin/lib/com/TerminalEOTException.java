/*
 * Checked exception with no message or cause; throwers must declare it.
 */
package sibs.deswin.lib.com;

public class TerminalEOTException extends Exception {

}
