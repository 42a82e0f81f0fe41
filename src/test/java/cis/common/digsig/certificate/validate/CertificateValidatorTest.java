/*
 * Tests validateCertificate of AbstractX509CertificateValidator through CaValidator, a subclass
 * written as a caller would write one. CaValidator fills in revocation as membership of a serial
 * number set and trust as a signature check against one CA's public key. The signer and its CA
 * come from the chain in signer.p12, and three extra certificates come by alias from
 * certificates.p12. The test expects the signer to pass and each bad certificate to be rejected
 * with a specific message key.
 */
package cis.common.digsig.certificate.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Validates certificates through a subclass, as a caller writes one.
 */
class CertificateValidatorTest {

    /**
     * Trusts the certificates issued by one CA and revokes those of the given serial numbers
     */
    static class CaValidator extends AbstractX509CertificateValidator {

        /**
         * Issuer whose public key must verify the signature of every certificate checked.
         */
        private final X509Certificate ca;
        /**
         * An empty set means that nothing counts as revoked.
         */
        private final Set<BigInteger> revoked;

        CaValidator(X509Certificate ca, Set<BigInteger> revoked) {
            this.ca = ca;
            this.revoked = revoked;
        }

        @Override
        public boolean isCertificateRevoked(X509Certificate certificate) {
            // Compares serial numbers only, so a certificate from another issuer that has a listed
            // serial is also reported revoked.
            return revoked.contains(certificate.getSerialNumber());
        }

        @Override
        public void validateCertificateIsTrusted(X509Certificate certificate) throws X509CertificateValidationException {
            try {
                // CertificateException and SignatureException both extend
                // GeneralSecurityException, so every verify failure becomes
                // "certificate_untrusted".
                certificate.verify(ca.getPublicKey());
            } catch (GeneralSecurityException ex) {
                throw new X509CertificateValidationException("certificate_untrusted");
            }
        }
    }

    static KeyStore store(String resource) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The leading slash resolves the resource from the classpath root rather than from this
        // class's package.
        try (InputStream in = CertificateValidatorTest.class.getResourceAsStream(resource)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        return keyStore;
    }

    /**
     * assertThrows fails the test when nothing is thrown or an exception of another type is
     * thrown; otherwise the message key is returned for comparison.
     */
    static String rejection(X509CertificateValidator validator, X509Certificate certificate) {
        return assertThrows(X509CertificateValidationException.class,
                () -> validator.validateCertificate(certificate)).getMessage();
    }

    @Test
    void validateCertificateRejectsRevokedExpiredNotYetValidAndUntrusted() throws Exception {
        // getCertificateChain lists the leaf first, so index 0 is the signer and index 1 is its
        // issuing CA.
        Certificate[] chain = store("/signer.p12").getCertificateChain("signer");
        X509Certificate signer = (X509Certificate) chain[0];
        X509Certificate ca = (X509Certificate) chain[1];
        KeyStore certificates = store("/certificates.p12");

        // Baseline: the signer passes with nothing revoked, so the next line differs only by its
        // serial number being listed.
        new CaValidator(ca, Set.of()).validateCertificate(signer);
        assertEquals("certificate_revoked", rejection(new CaValidator(ca, Set.of(signer.getSerialNumber())), signer));
        X509CertificateValidator validator = new CaValidator(ca, Set.of());
        // One validator with an empty revoked set is reused, so each of these rejections comes
        // from validity dates or trust and not from revocation.
        assertEquals("certificate_expired", rejection(validator, (X509Certificate) certificates.getCertificate("expired")));
        assertEquals("certificate_notyet_valid", rejection(validator, (X509Certificate) certificates.getCertificate("future")));
        assertEquals("certificate_untrusted", rejection(validator, (X509Certificate) certificates.getCertificate("untrusted")));
    }
}
