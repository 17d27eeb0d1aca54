package sibs.deswin.lib.ddf;

/**
 * Factory pattern for creating data model instances.
 */
public interface IDCDataModelFactory
{
	/**
	 * Retrieve a data model instance.
	 * @param msgSample - sample message whose definition describes the columns.
	 * @param _dc - data collection backing the model.
	 * @return An instance of the data model
	 */
	Object getInstance(IMessageWrapper msgSample, IDataCollection _dc);
}
