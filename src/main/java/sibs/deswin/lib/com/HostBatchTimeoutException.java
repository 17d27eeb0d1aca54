package sibs.deswin.lib.com;

/**
 * Signals that a timeout has occurred on an asynchronous call.
 */

public class HostBatchTimeoutException extends Exception {

   private String msgErrorName = null;

   public HostBatchTimeoutException(String msgName) {
      msgErrorName = msgName;
   }

   public String getMsgErrorName() {
      return msgErrorName;
   }

}
