/*
 * Runs signContent end to end for the three signers with a PKCS#12 test store and checks each
 * result independently with JDK APIs. The JDK APIs used are Signature for the plain signature,
 * CertificateFactory for the PkiPath chain and javax.xml.crypto DOM validation for enveloped XML.
 * Pkcs12Loader plays the caller's key store manager. signerChain reads the same store without the
 * library, so the expected values never pass through the code under test. validSignature is shared
 * by all the XML tests. The final test pins the message keys reported for a wrong password, an
 * empty store and content that is not XML.
 */
package cis.common.digsig.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cis.common.digsig.certificate.AbstractKeyStoreManager;
import cis.common.digsig.support.CertificateListItem;
import cis.common.digsig.support.CertificationChainDetails;
import cis.common.digsig.support.DocumentSignException;
import cis.common.digsig.support.SigningStandard;
import cis.common.digsig.support.SigningStrategy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Signs through <code>signContent</code> with a PKCS#12 key store, as a caller does.
 */
class SignContentTest {

   /**
    * The Cyrillic item text lets the contains checks confirm that non-ASCII content survives
    * signing unchanged.
    */
   static final String XML = "<order id=\"7\"><item>Книга</item></order>";

   /**
    * PKCS#12 key store loader, as a caller writes one
    */
   static class Pkcs12Loader extends AbstractKeyStoreManager {

      private final String resource;
      private final char[] password;

      Pkcs12Loader(String resource, String password) {
         this.resource = resource;
         this.password = password.toCharArray();
      }

      @Override
      public void loadKeyStore() throws Exception {
         keyStore = KeyStore.getInstance("PKCS12");
         // A null resource gives load a null stream, which initialises an empty key store; the
         // failure test uses this to reach the case where no key entry exists.
         try (InputStream in = resource == null ? null : getClass().getResourceAsStream(resource)) {
            keyStore.load(in, password);
         }
      }

      @Override
      protected char[] getKeyPassword() {
         // Returning the store password means the "wrong" password case already fails while
         // loading, before any key is extracted.
         return password;
      }
   }

   static Pkcs12Loader signerStore() {
      return new Pkcs12Loader("/signer.p12", "changeit");
   }

   /**
    * @return the chain of the key store's signer entry, read without the library
    */
   static Certificate[] signerChain() throws Exception {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (InputStream in = SignContentTest.class.getResourceAsStream("/signer.p12")) {
         keyStore.load(in, "changeit".toCharArray());
      }
      // Looks the entry up by its alias "signer"; the result is leaf first, the signer then its
      // CA.
      return keyStore.getCertificateChain("signer");
   }

   /**
    * Core validation of the document's enveloped signature with the signer's public key.
    */
   static XMLSignature validSignature(String signed) throws Exception {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Namespace awareness is required both for getElementsByTagNameNS and for unmarshalling the
      // signature.
      dbf.setNamespaceAware(true);
      Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(signed.getBytes(StandardCharsets.UTF_8)));
      NodeList signatures = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
      // Exactly one Signature element, and it must be a child of the root element, so the
      // signature is enveloped inside the signed document.
      assertEquals(1, signatures.getLength());
      assertEquals(doc.getDocumentElement(), signatures.item(0).getParentNode());
      // Validates with the public key from signerChain rather than any key in KeyInfo, so a
      // signature made with another key fails.
      DOMValidateContext context = new DOMValidateContext(signerChain()[0].getPublicKey(), signatures.item(0));
      // Registers every Id attribute as an XML ID; without this, same-document references such as
      // "#timestamp" could not be dereferenced and validation would fail.
      NodeList all = doc.getElementsByTagName("*");
      for (int i = 0; i < all.getLength(); i++) {
         Element element = (Element) all.item(i);
         if (element.hasAttribute("Id")) {
            context.setIdAttributeNS(element, null, "Id");
         }
      }
      XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
      // validate checks the signature value and the digest of every reference.
      assertTrue(signature.validate(context));
      return signature;
   }

   @Test
   void objectSignerSignsContentWithCertificateDetailsAndChain() throws Exception {
      String content = "Потпишан текст";
      CertificationChainDetails details = new ObjectDigitalSigner(signerStore())
              .signContent(new SigningInstruction(content, SigningStandard.PKI, SigningStrategy.PKCS12_FILE));

      Certificate[] signerChain = signerChain();
      X509Certificate certificate = (X509Certificate) signerChain[0];
      // Verifies over the UTF-8 bytes of the content with SHA1withRSA, which fixes both the
      // algorithm and the encoding the signer must use.
      Signature verifier = Signature.getInstance("SHA1withRSA");
      verifier.initVerify(certificate.getPublicKey());
      verifier.update(content.getBytes(StandardCharsets.UTF_8));
      assertTrue(verifier.verify(Base64.getDecoder().decode(details.getSignature())));

      // generateCertPath lists certificates target first, so the decoded PkiPath lines up with the
      // leaf-first chain from the key store.
      List<?> chain = CertificateFactory.getInstance("X.509").generateCertPath(
              new ByteArrayInputStream(Base64.getDecoder().decode(details.getCertificationChain())), "PkiPath")
              .getCertificates();
      assertEquals(List.of(signerChain), chain);
      assertEquals(2, chain.size());
      assertEquals(certificate.getSerialNumber().toString(), details.getSerialNumber());
      // Compares against the getSubjectDN().toString() form, so another name format would fail
      // here.
      assertEquals(certificate.getSubjectDN().toString(), details.getSubject());
      assertArrayEquals(certificate.getEncoded(), details.getEncodedCertificate());
   }

   @Test
   void xmlSignerEnvelopesValidSignature() throws Exception {
      String signed = new XmlSignSinger(signerStore())
              .signContent(new SigningInstruction(XML, SigningStandard.XML_DSIG, SigningStrategy.PKCS12_FILE))
              .getSignature();

      XMLSignature signature = validSignature(signed);
      // Without the timestamp flag: a single reference, to the document, and no Object element.
      assertEquals(1, signature.getSignedInfo().getReferences().size());
      assertTrue(signature.getObjects().isEmpty());
      assertTrue(signed.contains("<item>Книга</item>"));
   }

   @Test
   void xmlSignerSignsTimestampWhenAsked() throws Exception {
      String signed = new XmlSignSinger(signerStore())
              .signContent(new SigningInstruction(XML, SigningStandard.XML_DSIG, SigningStrategy.PKCS12_FILE, true))
              .getSignature();

      XMLSignature signature = validSignature(signed);
      List<?> references = signature.getSignedInfo().getReferences();
      // The timestamp flag adds a second reference, to the "#timestamp" Object carried inside the
      // signature, whose content holds signatureTimestamp.
      assertEquals(2, references.size());
      assertEquals("#timestamp", ((Reference) references.get(1)).getURI());
      assertEquals(1, signature.getObjects().size());
      assertTrue(signed.contains("<signatureTimestamp>"));
   }

   @Test
   void signerTakesWindowsKeyStoreInstructionWithPickedCertificate() throws Exception {
      // The Windows key store wrapper carries a picked certificate item, but validation against
      // the signer.p12 key shows that the key still comes from the loader passed to XmlSignSinger.
      WindowsKeyStoreSigningInstruction si = new WindowsKeyStoreSigningInstruction(
              new SigningInstruction(XML, SigningStandard.XML_DSIG, SigningStrategy.WINDOWS_KEY_STORE, true));
      si.setCertificateListItem(new CertificateListItem());

      String signed = new XmlSignSinger(signerStore()).signContent(si).getSignature();

      // Two references because the wrapped instruction has its timestamp flag set.
      assertEquals(2, validSignature(signed).getSignedInfo().getReferences().size());
      assertTrue(signed.contains("<item>Книга</item>"));
   }

   @Test
   void xadesSignerEnvelopesValidXadesSignature() throws Exception {
      String signed = new XadesSigner(signerStore())
              .signContent(new SigningInstruction(XML, SigningStandard.XADES, SigningStrategy.PKCS12_FILE))
              .getSignature();

      // XAdES output must pass the same enveloped validation; the string checks then require the
      // xades prefix, so a differently prefixed namespace would fail them.
      validSignature(signed);
      assertTrue(signed.contains("<xades:QualifyingProperties"));
      assertTrue(signed.contains("<xades:SigningCertificate>"));
      assertTrue(signed.contains("<xades:SigningTime>"));
   }

   @Test
   void signContentReportsFailuresWithMessageKeys() {
      SigningInstruction xml = new SigningInstruction(XML, SigningStandard.XML_DSIG, SigningStrategy.PKCS12_FILE);
      // A wrong store password fails while loading and is reported as
      // "signer.applet.smartcard.error1".
      assertEquals("signer.applet.smartcard.error1", assertThrows(DocumentSignException.class,
              () -> new XmlSignSinger(new Pkcs12Loader("/signer.p12", "wrong")).signContent(xml)).getMessage());
      // An empty store has no key entry, reported as "signer.applet.pk.extract.error".
      assertEquals("signer.applet.pk.extract.error", assertThrows(DocumentSignException.class,
              () -> new XmlSignSinger(new Pkcs12Loader(null, "changeit")).signContent(xml)).getMessage());
      SigningInstruction notXml = new SigningInstruction("not xml", SigningStandard.XML_DSIG, SigningStrategy.PKCS12_FILE);
      // Content that is not XML fails for both XML signers with
      // "signer.applet.file.signing.failed".
      assertEquals("signer.applet.file.signing.failed", assertThrows(DocumentSignException.class,
              () -> new XmlSignSinger(signerStore()).signContent(notXml)).getMessage());
      assertEquals("signer.applet.file.signing.failed", assertThrows(DocumentSignException.class,
              () -> new XadesSigner(signerStore()).signContent(notXml)).getMessage());
   }
}
