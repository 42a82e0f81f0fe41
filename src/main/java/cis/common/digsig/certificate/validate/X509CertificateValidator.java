/*
 * Single-method contract: validate a certificate, throwing X509CertificateValidationException when
 * a check fails.
 */
package cis.common.digsig.certificate.validate;

import java.security.cert.X509Certificate;

public interface X509CertificateValidator {

    public void validateCertificate(X509Certificate certificate) throws X509CertificateValidationException;
}
