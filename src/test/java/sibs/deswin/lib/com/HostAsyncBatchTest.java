/*
 * Tests HostAsyncBatch by adding requests whose names carry a delay in milliseconds and then
 * reading back the units that exec produces. One test checks that every unit ends with either a
 * response or an error, in the order the units were added. The other checks that exec gives up
 * once its limit runs out.
 */
package sibs.deswin.lib.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Iterator;

import org.junit.Test;

import sibs.deswin.lib.ddf.DynMessage;
import sibs.deswin.lib.ddf.Mensagem;

public class HostAsyncBatchTest {

	/** O pedido "REQ <ms>" demora ms; 13 da HostException, 14 outra excepcao. */
	static class Transaction implements IHostTransaction {
		public Mensagem exec( Object prm, Mensagem req, Mensagem rsp ) throws Exception {
			int ms = Integer.parseInt( req.getName().substring( 4 ) );
			Thread.sleep( ms );
			if ( 13 == ms ) throw new HostException( new DynMessage( "ERRO" ) );
			if ( 14 == ms ) throw new IllegalStateException();
			( (DynMessage) rsp ).setName( prm + " " + ms );
			return rsp;
		}
	}

	static HostAsyncBatch batch( int... ms ) {
		HostAsyncBatch hb = new HostAsyncBatch( new Transaction(), "RSP" );
		for ( int m : ms ) hb.add( new DynMessage( "REQ " + m ), new DynMessage( "?" ) );
		return hb;
	}

	@Test
	public void everyUnitAnswered() throws Exception {
		StringBuffer sbf = new StringBuffer();
		// Expected result: 200 and 10 answer with "RSP <ms>". 13 takes the message of its
		// HostException, marked as an error. 14 keeps its "?" placeholder, also marked as an
		// error. The 200 ms unit finishes last but still comes first.
		for ( Iterator i = batch( 200, 13, 14, 10 ).exec( 5 ).iterator(); i.hasNext(); ) {
			IHostAsyncUnit u = (IHostAsyncUnit) i.next();
			sbf.append( u.getMsgResposta().getName() ).append( u.isError() ? "!" : "" ).append( ";" );
		}
		assertEquals( "RSP 200;ERRO!;?!;RSP 10;", sbf.toString() );
	}

	@Test
	public void timeout() throws Exception {
		long t = System.currentTimeMillis();
		try {
			batch( 10, 3000 ).exec( 1 );
			fail();
		} catch ( HostBatchTimeoutException e ) {
			assertEquals( "Timeout:1000", e.getMsgErrorName() );
			assertEquals( 1, ( System.currentTimeMillis() - t ) / 1000 );
		}
	}
}
