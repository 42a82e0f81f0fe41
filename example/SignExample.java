/*
 * Signs the text of a file from the command line with the key of a PKCS#12 key store, then prints
 * the signer's certificate details, certification chain and signature. The third argument picks
 * one of three signers and the signature standard that goes with it. The nested manager supplies
 * only the loading of the store and the key password. AbstractKeyStoreManager then takes the first
 * key entry from that store. The manager is handed to the chosen signer, and only a
 * DocumentSignException is turned into a printed message; any other exception leaves main.
 */
import cis.common.digsig.certificate.AbstractKeyStoreManager;
import cis.common.digsig.signature.AbstractDigitalSigner;
import cis.common.digsig.signature.ObjectDigitalSigner;
import cis.common.digsig.signature.SigningInstruction;
import cis.common.digsig.signature.XadesSigner;
import cis.common.digsig.signature.XmlSignSinger;
import cis.common.digsig.support.CertificationChainDetails;
import cis.common.digsig.support.DocumentSignException;
import cis.common.digsig.support.SigningStandard;
import cis.common.digsig.support.SigningStrategy;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

/**
 * Signs a file with the key of a PKCS#12 key store.
 * Arguments: store.p12 password ObjectDigitalSigner|XmlSignSinger|XadesSigner file [timestamp]
 */
public class SignExample {

   /**
    * Loads a PKCS#12 file; the key password is the store password.
    */
   static class Pkcs12KeyStoreManager extends AbstractKeyStoreManager {

      /**
       * Path of the PKCS#12 file, opened afresh on each loadKeyStore call.
       */
      private final String path;
      private final char[] password;

      Pkcs12KeyStoreManager(String path, char[] password) {
         this.path = path;
         this.password = password;
      }

      @Override
      public void loadKeyStore() throws Exception {
         // Assigns the inherited keyStore field that getPrivateKeyAndCertChain reads, so that
         // method fails until this has run.
         keyStore = KeyStore.getInstance("PKCS12");
         // try-with-resources closes the file even when load throws, as it does for a wrong
         // password.
         try (FileInputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
         }
      }

      @Override
      protected char[] getKeyPassword() {
         // Returns the store password itself, so a key entry protected by a different password
         // cannot be read.
         return password;
      }
   }

   public static void main(String[] args) throws Exception {
      // Reads args[0] and args[1] here and args[2] and args[3] below, so fewer than four arguments
      // end in ArrayIndexOutOfBoundsException.
      AbstractKeyStoreManager ksl = new Pkcs12KeyStoreManager(args[0], args[1].toCharArray());
      AbstractDigitalSigner signer;
      SigningStandard standard;
      // The names are matched exactly and case-sensitively, so "xadessigner" falls to the default
      // branch.
      switch (args[2]) {
         case "XmlSignSinger":
            signer = new XmlSignSinger(ksl);
            standard = SigningStandard.XML_DSIG;
            break;
         case "XadesSigner":
            signer = new XadesSigner(ksl);
            standard = SigningStandard.XADES;
            break;
         // Covers "ObjectDigitalSigner" and also any unrecognised name.
         default:
            signer = new ObjectDigitalSigner(ksl);
            standard = SigningStandard.PKI;
      }
      // Files.readString decodes as UTF-8 and throws MalformedInputException on bytes that are not
      // valid UTF-8.
      String content = Files.readString(Path.of(args[3]));
      // The length test runs first so that a four-argument call never reads args[4]; any fifth
      // argument other than "timestamp" gives false.
      boolean timestamp = args.length > 4 && args[4].equals("timestamp");
      try {
         CertificationChainDetails details = signer.signContent(
                 new SigningInstruction(content, standard, SigningStrategy.PKCS12_FILE, timestamp));
         System.out.println("Subject:       " + details.getSubject());
         System.out.println("Issuer:        " + details.getPublisher());
         System.out.println("Serial number: " + details.getSerialNumber());
         System.out.println("Valid:         " + details.getValidFrom() + " - " + details.getValidTo());
         System.out.println("Chain:         " + details.getCertificationChain());
         System.out.println("Signature:     " + details.getSignature());
      } catch (DocumentSignException ex) {
         System.out.println("Signing failed: " + ex.getMessage());
      }
   }
}
