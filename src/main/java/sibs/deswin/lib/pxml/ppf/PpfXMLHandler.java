package sibs.deswin.lib.pxml.ppf;

import sibs.deswin.lib.pxml.XMLHandler;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

/**
 * Le para um PropertyFile o XML escrito por PropertyFile/Property:
 * elemento raiz, um elemento por Property (a sua chave) e, dentro deste,
 * um elemento por item com o valor em texto.
 */
public class PpfXMLHandler extends XMLHandler {

	private PropertyFile _ppf = null;
	private Property _ppt = null;
	private StringBuffer _value = null;
	private int _level = 0;

	public PpfXMLHandler() {
	} //-----

	public void setPropertyFile(PropertyFile ppf) {

		_ppf = ppf;

	} //-----

	public void start() throws Exception {

		_level = 0;

	} //-----

	public void startTag(String name) throws Exception {

		_level++;

		if (2 == _level) {

			_ppt = new Property(name);

		} else if (3 == _level) {

			_value = new StringBuffer();

		} //-----

	} //-----

	public void valueTag(char[] ch, int ofs, int lgt) throws Exception {

		if (3 == _level) {

			_value.append(ch, ofs, lgt);

		} //-----

	} //-----

	public void endTag(String name) throws Exception {

		if (3 == _level) {

			_ppt.setItem(name, _value.toString());

		} else if (2 == _level) {

			_ppf.add(_ppt);

		} //-----

		_level--;

	} //-----

	public void startAtr(String name) throws Exception {
	} //-----

	public void valueAtr(char[] ch, int ofs, int lgt) throws Exception {
	} //-----

	public void endAtr(String name) throws Exception {
	} //-----

	public void end() throws Exception {
	} //-----

} //-----
