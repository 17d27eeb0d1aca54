/*
 * Default handler that echoes the parse to standard output, with tags as <name>, trimmed text, and
 * attributes printed the same way as tags. Warnings are only printed, while errors and fatal
 * errors are printed and rethrown, which aborts the parse.
 */
package sibs.deswin.lib.pxml;

public class XMLHandler implements IXMLHandlerError {

	public XMLHandler() {

	} //-----

	public void start() throws Exception {

		System.out.println("Start parsing !");

	} //-----

	public void startTag(String name) throws Exception {

		System.out.print("<" + name + ">");

	} //-----

	public void valueTag(char[] ch, int ofs, int lgt) throws Exception {

		// Trimming hides whitespace between tags, so a text slice of only spaces prints nothing.
		System.out.print(new String(ch, ofs, lgt).trim());

	} //-----

	public void endTag(String name) throws Exception {

		System.out.println("</" + name + ">");

	} //-----

	public void end() throws Exception {

		System.out.println("End parsing !");

	} //-----

	public void warning(Exception e) {

		System.out.println("[WARN]-" + e.getMessage());

	} //-----

	public void error(Exception e) throws Exception {

		System.out.println("[ERROR]-" + e.getMessage());

		throw e;

	} //-----

	public void fatalError(Exception e) throws Exception {

		System.out.println("[FATAL]-" + e.getMessage());

		throw e;

	} //-----

	public void endAtr(String name) throws Exception {

		// Attributes reuse the tag output, so an attribute id="7" prints as <id>7</id> on its own
		// line.
		endTag(name);

	} //-----

	public void startAtr(String name) throws Exception {

		startTag(name);

	} //-----

	public void valueAtr(char[] ch, int ofs, int lgt) throws Exception {

		valueTag(ch, ofs, lgt);

	} //-----

} //-----
