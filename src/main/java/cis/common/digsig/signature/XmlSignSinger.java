/*
 * Builds an enveloped W3C XML signature over the parsed content using the JDK's DOM signature API
 * and returns the signed document as text. The signed metadata (references, canonicalization and
 * the RSA-SHA256 method) and the KeyInfo are built first; then the content is parsed and the
 * signature is generated into its root element. When the instruction asks for a timestamp, a
 * second reference and a matching signed object holding the current date and time are both added,
 * keyed on the same flag. Parsing, signing and output failures are all rethrown as
 * GeneralSecurityException.
 */
package cis.common.digsig.signature;

import cis.common.digsig.certificate.AbstractKeyStoreManager;
import cis.common.digsig.support.KeyPairAndCertChain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlSignSinger extends AbstractDigitalSigner {

   public XmlSignSinger(AbstractKeyStoreManager ksl) {
      super(ksl);
   }

   @Override
   public String signDocument(SigningInstruction si, KeyPairAndCertChain privateKeyAndCertChain) throws GeneralSecurityException {
      //Get a factory for the Xml signature types
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");


      CanonicalizationMethod cm;
      SignatureMethod sm;
      //Create digest objects to be applied to each reference part of the document. 
      //The first is an empty reference specifying the whole document (empty refs traverses up to and including the enveloped signature. 
      //The second references the timestamp, if requested.
      List<Reference> refs = new ArrayList<Reference>();
      // The empty URI selects the whole document, and the enveloped transform removes the
      // Signature element before digesting, so the signature can sit inside what it signs.
      Reference ref = fac.newReference(
              "",
              fac.newDigestMethod(DigestMethod.SHA256, null),
              Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
              null, null);
      refs.add(ref);

      // The '#timestamp' reference resolves only if the timestamp object is also placed in the
      // signature below, which is why both steps test isAddTimeStamp.
      if (si.isAddTimeStamp()) {
         Reference ref2 = fac.newReference(
                 "#timestamp",
                 fac.newDigestMethod(DigestMethod.SHA256, null));
         refs.add(ref2);
      }

      //create elements objects requred for signature
      cm = fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
              (C14NMethodParameterSpec) null);
      // RSA_SHA256 needs an RSA private key.
      sm = fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null);


      //Create the SignedInfo
      SignedInfo sig = fac.newSignedInfo(cm, sm, refs);


      // Create a KeyInfo containing the X509 certificate data
      X509Certificate cert = (X509Certificate) privateKeyAndCertChain.mCertificate;
      KeyInfoFactory kif = fac.getKeyInfoFactory();
      List<Object> x509Content = new ArrayList<Object>();
      // The X509Data carries both the subject name, which getName gives in RFC 2253 form, and the
      // full certificate.
      x509Content.add(cert.getSubjectX500Principal().getName());
      x509Content.add(cert);
      X509Data xd = kif.newX509Data(x509Content);
      KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));



      //Load the input document 
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      Document doc;

      try {
         // do not resolve external entities of the content to sign
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // The content is encoded as UTF-8 before parsing; text that is not well-formed XML fails
         // here with a SAXException.
         doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(si.getContentToSign().getBytes("UTF-8")));

         //Create a DOMSignContext and specify the RSA PrivateKey and location of the resulting XMLSignature's parent element 
         DOMSignContext dsc = new DOMSignContext(privateKeyAndCertChain.mPrivateKey, doc.getDocumentElement());

         XMLSignature signature;
         if (si.isAddTimeStamp()) {
            signature = fac.newXMLSignature(sig, ki, Collections.singletonList(createTimeStamp()), null, null);
         } else {
            signature = fac.newXMLSignature(sig, ki);
         }

         //Marshal, generate (and sign) the enveloped signature
         signature.sign(dsc);

         //output the resulting document.
         StringWriter outWriter = new StringWriter();
         StreamResult result = new StreamResult(outWriter);
         TransformerFactory tf = TransformerFactory.newInstance();
         Transformer trans = tf.newTransformer();
         trans.transform(new DOMSource(doc), result);

         // The signed document is written to standard output as well as returned.
         System.out.println(outWriter.getBuffer().toString());

         return outWriter.getBuffer().toString();
         
      } catch (SAXException ex) {
         // Every branch wraps the cause the same way, so signContent reports each one with the
         // file-signing-failed key.
         throw new GeneralSecurityException(ex);
      } catch (IOException | ParserConfigurationException | MarshalException | XMLSignatureException ex) {
         throw new GeneralSecurityException(ex);
      } catch (TransformerConfigurationException ex) {
         throw new GeneralSecurityException(ex);
      } catch (TransformerException ex) {
         throw new GeneralSecurityException(ex);
      }
   }

   /**
    * Builds an XMLObject holding SignatureProperties with Id CDEPS-PROPS, which contains one
    * SignatureProperty with Id timestamp and Target #ts; its content is a signatureTimestamp
    * element with date and time children.
    */
   private XMLObject createTimeStamp() throws ParserConfigurationException, NoSuchAlgorithmException {
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);

      // Joda LocalDate and LocalTime read the current moment in the default time zone; their
      // toString gives ISO forms such as yyyy-MM-dd and HH:mm:ss.SSS.
      LocalDate ldt = new LocalDate();

      Document doc = dbf.newDocumentBuilder().newDocument();

      //append <signatureTimestamp> element
      Element rootElement = doc.createElement("signatureTimestamp");
      doc.appendChild(rootElement);

      //append date element
      Node date = doc.createElement("date");
      date.setTextContent(ldt.toString());
      rootElement.appendChild(date);

      //append time element
      Node time = doc.createElement("time");
      time.setTextContent(new LocalTime().toString());
      rootElement.appendChild(time);

      XMLStructure content = new DOMStructure(rootElement);

      List<SignatureProperty> props = new ArrayList<SignatureProperty>();
      // The Id timestamp here is the target of the '#timestamp' reference in signDocument, so
      // renaming either one leaves that reference unresolved at signing.
      SignatureProperty sp = fac.newSignatureProperty(Collections.singletonList(content), "#ts", "timestamp");
      props.add(sp);

      XMLObject obj = fac.newXMLObject(
              Collections.singletonList(fac.newSignatureProperties(props, "CDEPS-PROPS")),
              null, null, null);


      return obj;
   }
}
