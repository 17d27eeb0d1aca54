/*
 * Adds parse-problem callbacks; error and fatalError can throw to stop the parse.
 */
package sibs.deswin.lib.pxml;

public interface IXMLHandlerError extends IXMLHandler {

	public void warning(Exception e);
	public void error(Exception e) throws Exception;
	public void fatalError(Exception e) throws Exception;

}
