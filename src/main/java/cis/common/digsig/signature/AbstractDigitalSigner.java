/*
 * Runs the shared signing flow: load the keystore through the manager, take the private key and
 * certification chain, describe the chain's first certificate, encode the whole chain, then pass
 * the key and instruction to the subclass's signDocument. Each failure is rethrown as a
 * DocumentSignException whose message is a resource key, so callers can tell at which step signing
 * stopped. The keystore manager is the only instance state and is used on every call, so
 * loadKeyStore must succeed before getPrivateKeyAndCertChain is asked for the key.
 */
package cis.common.digsig.signature;

import cis.common.digsig.certificate.AbstractKeyStoreManager;
import cis.common.digsig.support.Base64Utils;
import cis.common.digsig.support.CertificationChainDetails;
import cis.common.digsig.support.DocumentSignException;
import cis.common.digsig.support.KeyPairAndCertChain;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Default implementation for PKI scheme digital signature.
 */
public abstract class AbstractDigitalSigner implements DigitallySign {

   /**
    * X509 certificate
    */
   protected static final String X509_CERTIFICATE_TYPE = "X.509";
   /**
    * Certification chain encoding
    */
   protected static final String CERTIFICATION_CHAIN_ENCODING = "PkiPath";
   /**
    * Digital signature algorithm name
    */
   protected static final String DIGITAL_SIGNATURE_ALGORITHM_NAME = "SHA1withRSA";
   /**
    * Date formatting locale
    */
   protected static Locale MK_LOCALE = new Locale("mk");
   /**
    * Keystore loader, implementing <code>AbstractKeyStoreManager</code>
    */
   protected AbstractKeyStoreManager ksl;

   /**
    * Constructor with <code>ksl</code> keystore manager parameter.<br>
    * Initializes keystore loader.
    *
    * @param ksl
    */
   protected AbstractDigitalSigner(AbstractKeyStoreManager ksl) {
      this.ksl = ksl;
   }

   @Override
   public CertificationChainDetails signContent(SigningInstruction si) throws DocumentSignException, CertificateException {

      KeyPairAndCertChain privateKeyAndCertChain;
      try {
         // Any exception from loading, checked or unchecked, becomes the smart-card error key.
         ksl.loadKeyStore();
      } catch (Exception ex) {
         String errorMessage = "signer.applet.smartcard.error1";
         throw new DocumentSignException(errorMessage, ex);
      }

      try {
         privateKeyAndCertChain = ksl.getPrivateKeyAndCertChain();
      } catch (GeneralSecurityException gsex) {
         String errorMessage = "signer.applet.pk.certificate.extract.error";
         throw new DocumentSignException(errorMessage, gsex);
      }

      PrivateKey privateKey = privateKeyAndCertChain.mPrivateKey;
      // The key and the chain are null-checked separately so that each failure gets its own
      // message key.
      if (privateKey == null) {
         String errorMessage = "signer.applet.pk.extract.error";
         throw new DocumentSignException(errorMessage);
      }

      Certificate[] certChain = privateKeyAndCertChain.mCertificationChain;
      if (certChain == null) {
         String errorMessage = "signer.applet.certificate.extract.error";
         throw new DocumentSignException(errorMessage);
      }

      CertificationChainDetails signingResult = new CertificationChainDetails();
      // Validity dates are rendered in MEDIUM style for the mk locale, so the text follows that
      // locale's patterns rather than the JVM default.
      DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, MK_LOCALE);

      // Element 0 is taken as the signer's own certificate, so the chain must be non-empty and
      // hold X509Certificate objects, or this line throws an unchecked exception.
      X509Certificate clientCert = (X509Certificate) certChain[0];
      signingResult.setSerialNumber(clientCert.getSerialNumber().toString());
      signingResult.setPublisher(clientCert.getIssuerDN().getName());
      signingResult.setValidFrom(dateFormatter.format(clientCert.getNotBefore()));
      signingResult.setValidTo(dateFormatter.format(clientCert.getNotAfter()));
      signingResult.setSubject(clientCert.getSubjectDN().toString());
      try {
         // The DER form of the client certificate is stored as raw bytes; the full chain is stored
         // separately below as Base64 text.
         signingResult.setEncodedCertificate(clientCert.getEncoded());
      } catch (CertificateEncodingException e1) {
         String errorMessage = "signer.applet.unexplained.exception";
         throw new DocumentSignException(errorMessage);
      }
      try {
         signingResult.setCertificationChain(encodeX509CertChainToBase64(certChain));
      } catch (CertificateException cee) {
         String errorMessage = "signer.applet.certificate.invalid";
         throw new DocumentSignException(errorMessage);
      }
      try {
         // Signing comes last, so a signature is produced only after every certificate detail
         // above has been filled; the stored text is whatever the subclass returns.
         signingResult.setSignature(signDocument(si, privateKeyAndCertChain));
      } catch (GeneralSecurityException gsex) {
         String errorMessage = "signer.applet.file.signing.failed";
         throw new DocumentSignException(errorMessage, gsex);
      }
      return signingResult;
   }

   /**
    * Encodes certification chain into Base64 format
    *
    * @param aCertificationChain certification chain (array of certificates).
    * @return Base64 encoded certification chain.
    */
   @SuppressWarnings("unchecked")
   protected String encodeX509CertChainToBase64(Certificate[] aCertificationChain) throws CertificateException {
      // generateCertPath throws CertificateException if an element is not an X.509 certificate,
      // and the path keeps the array order.
      List certList = Arrays.asList(aCertificationChain);
      CertificateFactory certFactory = CertificateFactory.getInstance(X509_CERTIFICATE_TYPE);
      CertPath certPath = certFactory.generateCertPath(certList);
      // PkiPath is an ASN.1 DER sequence of the certificates; Base64Utils then turns these bytes
      // into text.
      byte[] certPathEncoded = certPath.getEncoded(CERTIFICATION_CHAIN_ENCODING);
      String base64encodedCertChain = Base64Utils.base64Encode(certPathEncoded);
      return base64encodedCertChain;
   }

   /**
    * Template method, hanging signature generation implementation to subclasses.
    *
    * @param si signing instruction holding the content to be signed
    * @param privateKeyAndCertChain
    * @return Base64 encoded signature
    * @throws GeneralSecurityException
    */
   public abstract String signDocument(SigningInstruction si,
           KeyPairAndCertChain privateKeyAndCertChain) throws GeneralSecurityException;
}
