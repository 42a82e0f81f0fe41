package cis.common.digsig.support;

/**
 * Signer's certificate details, certification chain and signature, the result of signing
 */
public class CertificationChainDetails {

   private String serialNumber;
   private String publisher;
   private String validFrom;
   private String validTo;
   private String subject;
   private byte[] encodedCertificate;
   private String certificationChain;
   private String signature;

   /**
    * @return certificate serial number
    */
   public String getSerialNumber() {
      return serialNumber;
   }

   /**
    * @param serialNumber certificate serial number
    */
   public void setSerialNumber(String serialNumber) {
      this.serialNumber = serialNumber;
   }

   /**
    * @return certificate issuer
    */
   public String getPublisher() {
      return publisher;
   }

   /**
    * @param publisher certificate issuer
    */
   public void setPublisher(String publisher) {
      this.publisher = publisher;
   }

   /**
    * @return start of certificate validity
    */
   public String getValidFrom() {
      return validFrom;
   }

   /**
    * @param validFrom start of certificate validity
    */
   public void setValidFrom(String validFrom) {
      this.validFrom = validFrom;
   }

   /**
    * @return end of certificate validity
    */
   public String getValidTo() {
      return validTo;
   }

   /**
    * @param validTo end of certificate validity
    */
   public void setValidTo(String validTo) {
      this.validTo = validTo;
   }

   /**
    * @return certificate subject
    */
   public String getSubject() {
      return subject;
   }

   /**
    * @param subject certificate subject
    */
   public void setSubject(String subject) {
      this.subject = subject;
   }

   /**
    * @return DER encoded certificate
    */
   public byte[] getEncodedCertificate() {
      return encodedCertificate;
   }

   /**
    * @param encodedCertificate DER encoded certificate
    */
   public void setEncodedCertificate(byte[] encodedCertificate) {
      this.encodedCertificate = encodedCertificate;
   }

   /**
    * @return Base64 encoded PkiPath certification chain
    */
   public String getCertificationChain() {
      return certificationChain;
   }

   /**
    * @param certificationChain Base64 encoded PkiPath certification chain
    */
   public void setCertificationChain(String certificationChain) {
      this.certificationChain = certificationChain;
   }

   /**
    * @return Base64 encoded signature or signed document
    */
   public String getSignature() {
      return signature;
   }

   /**
    * @param signature Base64 encoded signature or signed document
    */
   public void setSignature(String signature) {
      this.signature = signature;
   }
}
