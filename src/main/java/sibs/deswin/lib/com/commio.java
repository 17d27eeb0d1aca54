package sibs.deswin.lib.com;

/**
 * Common interface for the inter-process communication.
 */
public interface commio {

	/**
	 * This method should read availabe data in a buffer. Must use the nonblocking aproach.
	 *
	 * @param b[] buffer were read data should be stored
	 * @return number of bytes succesfully read
	 */
	public int read( byte b[]);
	/**
	 * This method should read one byte from an open port. Must use the nonblocking aproach.
	 *
	 * @return byte read - -1 on timeout
	 */
	public int read();
	/**
	 * This method should write a number of bytes to the port.
	 *
	 * @param b[] buffer from where should be write data
	 * @return number of bytes succesfully write
	 */
	public int write( byte b[]);
	/**
	 * This method should write a single byte to the port.
	 *
	 * @param c char byte to write
	 */
	public int write( int c);
	/**
	 * <p> This method should set the port poll timeout.
	 * <p> This value affects the read method. An implemenatation that does not support this feature
	 * should just provide an empty method body.
	 * @param interval Is the number of seconds to wait
	 * @param readinterval Is a value, in miliseconds, to sleep twixt read tries.
	 */
	public void setReadTimeout(int interval,int readinterval);
}
