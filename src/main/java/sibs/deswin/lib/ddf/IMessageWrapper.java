/*
 * Exposes a message, its fields by name, and a data model view.
 */
package sibs.deswin.lib.ddf;

import java.util.Map;

public interface IMessageWrapper
{
	Map getFieldMap();

	Mensagem getDataMsg();

	Object getDataModel();
}
