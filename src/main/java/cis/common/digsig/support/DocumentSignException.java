package cis.common.digsig.support;

/**
 * Signing failure, with the message key of its cause
 */
public class DocumentSignException extends Exception {

   /**
    * @param message message key
    */
   public DocumentSignException(String message) {
      super(message);
   }

   /**
    * @param message message key
    * @param cause
    */
   public DocumentSignException(String message, Throwable cause) {
      super(message, cause);
   }
}
