/*
 * Checks an X.509 certificate in a fixed order: revocation, then validity period, then trust,
 * stopping at the first failure with an X509CertificateValidationException whose message is a
 * short key. Subclasses supply the revocation and trust lookups; the date check is shared.
 */
package cis.common.digsig.certificate.validate;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public abstract class AbstractX509CertificateValidator implements X509CertificateValidator {

    @Override
    public void validateCertificate(X509Certificate certificate) throws X509CertificateValidationException {
        // Revocation is tested first, so a certificate that is both revoked and expired reports
        // certificate_revoked.
        if (isCertificateRevoked(certificate)) {
            throw new X509CertificateValidationException("certificate_revoked");
        }
        validateCertificateExpiration(certificate);
        validateCertificateIsTrusted(certificate);
    }
    
    /**
     * @param certificate
     * @return true if certificate is in revoked list, else return false
     */
    public abstract boolean isCertificateRevoked(X509Certificate certificate);

    public void validateCertificateExpiration(X509Certificate certificate) throws X509CertificateValidationException {
        try {
            // checkValidity compares the dates against the current time; the expired and
            // not-yet-valid cases map to separate message keys.
            certificate.checkValidity();
        } catch (CertificateExpiredException ex) {
            throw new X509CertificateValidationException("certificate_expired");
        } catch (CertificateNotYetValidException ex) {
            throw new X509CertificateValidationException("certificate_notyet_valid");
        }
    }

    public abstract void validateCertificateIsTrusted(X509Certificate certificate) throws X509CertificateValidationException;
}
