package cis.common.digsig.signature;

import cis.common.digsig.support.SigningStandard;
import cis.common.digsig.support.SigningStrategy;

/**
 * Parameter object encapsulation parameters for digital signature generation
 */
public class SigningInstruction {

   private String contentToSign;
   private SigningStandard signStandard;
   private SigningStrategy signingStrategy;
   private boolean addTimeStamp;

   /**
    * Protected constructor
    */
   protected SigningInstruction() {
   }

   /**
    * Constructor that creates instance with <code>contentToSign</code>, <code>SigningStandard</code>,
    * <code>SigningStrategy</code> parameters. <code>addTimeStamp</code> will be false by default.
    *
    * @param contentToSign content to be signed
    * @param signStandard
    * @param signStrategy
    */
   public SigningInstruction(String contentToSign,
           SigningStandard signStandard, SigningStrategy signStrategy) {
      this.contentToSign = contentToSign;
      this.signStandard = signStandard;
      this.signingStrategy = signStrategy;
      this.addTimeStamp = false;
   }

   /**
    * Constructor that creates instance with <code>contentToSign</code>, <code>SigningStandard</code>,
    * <code>SigningStrategy</code>, <code>addTimeStamp</code> parameters.
    * 
    * @param contentToSign content to be signed
    * @param signStandard
    * @param signStrategy
    * @param addTimestamp 
    */
   public SigningInstruction(String contentToSign,
           SigningStandard signStandard, SigningStrategy signStrategy,
           boolean addTimestamp) {
      this.contentToSign = contentToSign;
      this.signStandard = signStandard;
      this.signingStrategy = signStrategy;
      this.addTimeStamp = addTimestamp;
   }

   public String getContentToSign() {
      return contentToSign;
   }

   public SigningStandard getSigningStandard() {
      return signStandard;
   }

   public SigningStrategy getSigningStrategy() {
      return signingStrategy;
   }

   public boolean isAddTimeStamp() {
      return addTimeStamp;
   }
}
