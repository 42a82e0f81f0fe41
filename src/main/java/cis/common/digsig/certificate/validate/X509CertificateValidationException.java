/*
 * Checked security exception whose message is a key naming the certificate check that failed.
 */
package cis.common.digsig.certificate.validate;

import java.security.GeneralSecurityException;

public class X509CertificateValidationException extends GeneralSecurityException {

    public X509CertificateValidationException(String message) {
        super(message);
    }

}
