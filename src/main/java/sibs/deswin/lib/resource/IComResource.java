/*
 * Contract for a resource that executes one operation on a ByteBuffer and returns an int.
 */
package sibs.deswin.lib.resource;

import sibs.deswin.lib.io.ByteBuffer;

public interface IComResource {

	public int exec(ByteBuffer nBuf) throws Exception;

} //-----
