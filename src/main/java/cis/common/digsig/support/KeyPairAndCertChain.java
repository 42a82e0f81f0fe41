package cis.common.digsig.support;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Holder of the signer's private key, certificate and certification chain
 */
public class KeyPairAndCertChain {

   /**
    * Signer's private key
    */
   public PrivateKey mPrivateKey;
   /**
    * Certification chain, the signer's certificate first
    */
   public Certificate[] mCertificationChain;
   /**
    * Signer's certificate
    */
   public Certificate mCertificate;
}
