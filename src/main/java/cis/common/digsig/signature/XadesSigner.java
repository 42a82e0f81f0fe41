/*
 * Parses the content as XML, adds an enveloped XAdES-BES signature under its root element and
 * returns the result serialized as text. That text becomes the signature the superclass flow
 * stores. The key and the single certificate come from the KeyPairAndCertChain the superclass
 * passes in.
 */
package cis.common.digsig.signature;

import cis.common.digsig.certificate.AbstractKeyStoreManager;
import cis.common.digsig.support.KeyPairAndCertChain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import xades4j.XAdES4jException;
import xades4j.production.Enveloped;
import xades4j.production.XadesBesSigningProfile;
import xades4j.providers.impl.DirectKeyingDataProvider;

/**
 * Generating PKI scheme digital signature for any kind of object in xml format
 */
public class XadesSigner extends AbstractDigitalSigner {

   public XadesSigner(AbstractKeyStoreManager ksl) {
      super(ksl);
   }

   /**
    * Signs the document element of the XML content with an enveloped XAdES-BES signature.
    *
    * @return the signed XML document
    */
   @Override
   public String signDocument(SigningInstruction si, KeyPairAndCertChain privateKeyAndCertChain) throws GeneralSecurityException {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Signature processing relies on a namespace-aware DOM.
      dbf.setNamespaceAware(true);
      try {
         // do not resolve external entities of the content to sign
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // The content is read as UTF-8 bytes; text that is not well-formed XML fails here with a
         // SAXException.
         Document doc = dbf.newDocumentBuilder().parse(
                 new ByteArrayInputStream(si.getContentToSign().getBytes(StandardCharsets.UTF_8)));

         // Only mCertificate is given as keying data, not the rest of the chain.
         DirectKeyingDataProvider keyingData = new DirectKeyingDataProvider(
                 (X509Certificate) privateKeyAndCertChain.mCertificate, privateKeyAndCertChain.mPrivateKey);
         xades4j.production.XadesSigner signer = new XadesBesSigningProfile(keyingData).newSigner();
         // The signature element is appended inside the document element it covers.
         new Enveloped(signer).sign(doc.getDocumentElement());

         StringWriter outWriter = new StringWriter();
         // An identity transformer writes the whole modified DOM, signature included, back to a
         // string.
         TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(outWriter));
         return outWriter.toString();
      } catch (SAXException | IOException | ParserConfigurationException | XAdES4jException | TransformerException ex) {
         // Each checked failure is wrapped, so signContent reports it with the file-signing-failed
         // key.
         throw new GeneralSecurityException(ex);
      }
   }
}
