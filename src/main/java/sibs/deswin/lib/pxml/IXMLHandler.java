/*
 * Callbacks that XMLDefault drives from SAX events: start, nested tag and attribute events, then
 * end.
 */
package sibs.deswin.lib.pxml;

public interface IXMLHandler {

	public void start() throws Exception;
	public void startTag(String _name) throws Exception;
	/**
	 * Text is a slice of the given array, and one element may send several slices.
	 */
	public void valueTag(char[] _chars, int _start, int _length) throws Exception;
	public void endTag(String _name) throws Exception;
	public void startAtr(String _name) throws Exception;
	public void valueAtr(char[] _chars, int _start, int _length) throws Exception;
	public void endAtr(String _name) throws Exception;
	public void end() throws Exception;

}
