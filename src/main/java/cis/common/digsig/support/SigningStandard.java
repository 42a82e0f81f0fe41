package cis.common.digsig.support;

/**
 * Signature standard, one per signer
 */
public enum SigningStandard {

   /**
    * Plain PKI signature (<code>ObjectDigitalSigner</code>)
    */
   PKI,
   /**
    * Enveloped XML-DSig signature (<code>XmlSignSinger</code>)
    */
   XML_DSIG,
   /**
    * Enveloped XAdES signature (<code>XadesSigner</code>)
    */
   XADES
}
