/*
 * Signing instruction that also carries a CertificateListItem picked by the caller; the item stays
 * null until setCertificateListItem is called.
 */
package cis.common.digsig.signature;

import cis.common.digsig.support.CertificateListItem;

public class WindowsKeyStoreSigningInstruction extends SigningInstruction {
   private CertificateListItem certificateListItem;

   public WindowsKeyStoreSigningInstruction(SigningInstruction si) {
      // Copies the content, standard, strategy and timestamp flag from another instruction; any
      // certificate item it holds is not copied.
      super(si.getContentToSign(), si.getSigningStandard(), si.getSigningStrategy(), si.isAddTimeStamp());
   }

   public CertificateListItem getCertificateListItem () {
      return certificateListItem;
   }

   /**
    * Sets the selected certificateListItem.
    * @param certificateListItem 
    */
   public void setCertificateListItem (CertificateListItem certificateListItem) {
      this.certificateListItem = certificateListItem;
   }

   public WindowsKeyStoreSigningInstruction () {
      super ();
   }
}
