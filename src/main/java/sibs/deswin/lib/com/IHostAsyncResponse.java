package sibs.deswin.lib.com;

/**
 * Interface called by a transaction processor, when the request is complete.
 */

public interface IHostAsyncResponse {


   void handleAsyncResponse(IHostAsyncUnit aUnit);

}
