package cis.common.digsig.signature;

import cis.common.digsig.certificate.AbstractKeyStoreManager;
import cis.common.digsig.support.KeyPairAndCertChain;

import java.security.GeneralSecurityException;

/**
 * Generating PKI scheme digital signature for any kind of object in xml format
 */
public class XadesSigner extends AbstractDigitalSigner {

   public XadesSigner(AbstractKeyStoreManager ksl) {
      super(ksl);
   }

   @Override
   public String signDocument(SigningInstruction si, KeyPairAndCertChain privateKeyAndCertChain) throws GeneralSecurityException {
      throw new UnsupportedOperationException("Not supported yet.");
   }
}
