/*
 * Adapts SAX parser events to an IXMLHandlerError by turning names, attributes and text into its
 * simpler callbacks. Each element yields startTag, then one startAtr/valueAtr/endAtr triple per
 * attribute, then its text and endTag. Handler exceptions are wrapped in SAXException so the
 * reader stops. DTD and processing-instruction events are only printed.
 */
package sibs.deswin.lib.pxml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDefault extends DefaultHandler {

	/**
	 * Stays a printing XMLHandler until setHandler replaces it; XMLParser sets it before each
	 * parse.
	 */
	private IXMLHandlerError _hdl = new XMLHandler();

	public void setHandler(IXMLHandlerError hdl) {

		_hdl = hdl;

	} //-----

	//---- handler implementation
	public void startDocument() throws SAXException {

		try {

			_hdl.start();

		} catch(Exception e) {

			throw new SAXException(e);

		} //-----

	} //-----

	public void startElement(String uri, String lName, String qName, Attributes atr) throws SAXException {

		String name = lName;

		// Without namespace awareness the local name is empty, so the qualified name, such as
		// ns:item, is used.
		if (name.length() < 1) {

			name = qName;

		} //-----

		try {

			_hdl.startTag(name);

			int atrLgt = atr.getLength();

			if (atrLgt > 0) {

				for (int i = 0; i < atrLgt; i++) {

					String nname = atr.getLocalName(i);

					if (nname.length() < 1) {

						nname = atr.getQName(i);

					} //-----

					_hdl.startAtr(nname);

					// The value is copied into a fresh array of its exact length, so valueAtr
					// always gets it whole at offset zero.
					String _value = atr.getValue(i);
					int _valueLgt = _value.length();
					char [] _ch = new char[_valueLgt];

					_value.getChars(0, _valueLgt, _ch, 0);
					_hdl.valueAtr(_ch, 0, _valueLgt);

					_hdl.endAtr(nname);

				} //-----

			} //-----

		} catch (Exception e) {

			// Wrapping keeps the handler's message, so XMLParser can still match its
			// end-of-parsing marker.
			throw new SAXException(e);

		} //-----

	} //-----

	public void endElement(String uri, String lName, String qName) throws SAXException {

		String name = lName;

		if (name.length() < 1) {

			name = qName;

		} //-----

		try {

			_hdl.endTag(name);

		} catch (Exception e) {

			throw new SAXException(e);

		} //-----

	} //-----

	/**
	 * Ignorable whitespace is dropped and never reaches the handler.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	} //-----

	public void characters(char[] ch, int start, int length) throws SAXException {

		try {

			_hdl.valueTag(ch, start, length);

		} catch (Exception e) {

			throw new SAXException(e);

		} //-----

	} //-----

	public void endDocument() throws SAXException {

		try {

			_hdl.end();

		} catch (Exception e) {

			throw new SAXException(e);

		} //-----

	} //-----

	//---- error handling

	public void warning(SAXParseException e) {

		_hdl.warning(e);

	} //-----

	public void error(SAXParseException e) throws SAXException {

		try {

System.out.println(e.toString() + " > PI:" + e.getPublicId() + ":SI:" + e.getSystemId());

			// If the handler throws, the parser's own exception is rethrown rather than the
			// handler's.
			_hdl.error(e);

		} catch (Exception err) {

			throw e;

		} //-----

	} //-----

	public void fatalError(SAXParseException e) throws SAXException {

		try {

			_hdl.fatalError(e);

		} catch (Exception err) {

			throw e;

		} //-----

	} //-----

	//---- dtd handling
	public void notationDecl(String name, String publicId, String systemId) {

// Notation, unparsed-entity, skipped-entity and processing-instruction events are printed and not
// forwarded.
System.out.println("ND::" + name + "," + publicId + "," + systemId);

	} //-----

	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) {

System.out.println("UED::" + name + "," + publicId + "," + systemId + "," + notationName);

	} //-----

	public void skippedEntity(String name) {

System.out.println("SE:" + name);

	} //-----

	//---- processingInstruction

	public void processingInstruction(String target, String data) {

System.out.println("PI::" + target + "," + data);

	} //-----

} //-----
