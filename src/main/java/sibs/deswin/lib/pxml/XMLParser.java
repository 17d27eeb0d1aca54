/*
 * Builds a SAX reader from the validating and namespace flags and routes its events through an
 * XMLDefault into the chosen handler, one parse per call. Failures call the handler's end and are
 * rethrown. The exception is an exception whose message ends with EOF_PARSING, which ends the
 * parse quietly.
 */
package sibs.deswin.lib.pxml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLParser {

	/**
	 * A handler can throw an exception whose message ends with this text to stop parsing early
	 * without an error reaching the caller.
	 */
	public final static String EOF_PARSING = "SIBSENDPARSINGSIBS";

	private boolean VALIDATING = false;
	private boolean NAMESPACE = false;
	private IXMLHandlerError _hdl = new XMLHandler();

	static {

		//---- by default set ENGLISH locale
		Locale.setDefault(Locale.ENGLISH);

	} //-----

	public XMLParser() {
	} //-----

	public void setValidating(boolean bol) {

		VALIDATING = bol;

	} //-----

	public void setNameSpaceAware(boolean bol) {

		NAMESPACE = bol;

	} //-----

	public void setHandler(IXMLHandlerError hdl) {

		_hdl = hdl;

	} //-----

	public void parse(InputStream inp) throws Exception {

		startParsing(new InputSource(inp));

	} //-----

	public void parse(Reader rdr) throws Exception {

		startParsing(new InputSource(rdr));

	} //-----

	public void parse(String file) throws Exception {

		startParsing(new InputSource(file));

	} //-----

	private void startParsing(InputSource ips) throws Exception {

		// A new factory is made for each parse, so the flag setters take effect on the next call.
		SAXParserFactory spf = SAXParserFactory.newInstance();

		spf.setNamespaceAware(NAMESPACE);
		spf.setValidating(VALIDATING);

		//---- do not resolve external entities
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		//---- default parser
		XMLDefault df = new XMLDefault();

		df.setHandler(_hdl);

		XMLReader rd = spf.newSAXParser().getXMLReader();

		//---- set handlers
		rd.setContentHandler(df);
		rd.setDTDHandler(df);
		rd.setErrorHandler(df);

		try {

			//---- start parsing

			rd.parse(ips);

		} catch(IOException eio) {

			// A normal parse calls end through endDocument; on failure it is called here instead
			// before rethrowing.
			_hdl.end();

			throw eio;

		} catch(SAXException sax) {

			// The early-stop marker is swallowed, and end is not called for it.
			if (   (null != sax.getMessage())
				&& (sax.getMessage().endsWith(EOF_PARSING))) {

			} else {

				_hdl.end();

				throw sax;

			} //-----

		} //-----

	} //-----

	public static void main(String[] args) {

		try {

			XMLParser _prs = new XMLParser();

			_prs.parse(args[0]);

		} catch(Exception e) {

			e.printStackTrace();

		} //-----

	} //-----

} //-----
