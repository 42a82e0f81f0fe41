package cis.common.digsig.signature;

import cis.common.digsig.support.CertificationChainDetails;
import cis.common.digsig.support.DocumentSignException;

import java.security.cert.CertificateException;

/**
 * Interface holding contract for perform digital signing
 */
public interface DigitallySign {

   /**
    * @param si
    * @return certification chain details
    * @see CertificationChainDetails
    * @throws DocumentSignException
    * @throws CertificateException
    */
   public CertificationChainDetails signContent(SigningInstruction si) throws DocumentSignException, CertificateException;
}
