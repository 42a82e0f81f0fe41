/*
 * Produces a raw SHA1withRSA signature over the UTF-8 bytes of the instruction's content and
 * returns it as Base64 text. Keystore and certificate handling come from the superclass flow.
 */
package cis.common.digsig.signature;

import cis.common.digsig.certificate.AbstractKeyStoreManager;
import cis.common.digsig.support.Base64Utils;
import cis.common.digsig.support.KeyPairAndCertChain;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generating PKI scheme digital signature for any kind of object
 */
public class ObjectDigitalSigner extends AbstractDigitalSigner {

   /**
    * Constructor for initializing keystore manager component
    *
    * @param ksl
    */
   public ObjectDigitalSigner(AbstractKeyStoreManager ksl) {
      super(ksl);
   }

   @Override
   public String signDocument(SigningInstruction si,
           KeyPairAndCertChain privateKeyAndCertChain) throws GeneralSecurityException {
      Signature signatureAlgorithm = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);
      // initSign must come before update; a key that cannot be used for RSA signing fails here
      // with an InvalidKeyException.
      signatureAlgorithm.initSign(privateKeyAndCertChain.mPrivateKey);
      try {
         signatureAlgorithm.update(si.getContentToSign().getBytes("UTF-8"));
      } catch (UnsupportedEncodingException ex) {
         Logger.getLogger(ObjectDigitalSigner.class.getName()).log(Level.SEVERE, null, ex);
      }
      // A new Signature instance is created on each call, so no digest state carries over between
      // documents.
      byte[] digitalSignature = signatureAlgorithm.sign();
      return Base64Utils.base64Encode(digitalSignature);
   }
}
