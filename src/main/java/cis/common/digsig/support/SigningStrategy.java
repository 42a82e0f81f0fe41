package cis.common.digsig.support;

/**
 * Where the signer's key is kept
 */
public enum SigningStrategy {

   /**
    * Smart card
    */
   SMART_CARD,
   /**
    * Windows key store
    */
   WINDOWS_KEY_STORE,
   /**
    * PKCS#12 file
    */
   PKCS12_FILE
}
