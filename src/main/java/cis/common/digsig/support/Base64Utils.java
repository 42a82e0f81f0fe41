package cis.common.digsig.support;

import java.util.Base64;

/**
 * Base64 encoding utilities
 */
public final class Base64Utils {

   private Base64Utils() {
   }

   /**
    * @param data bytes to encode
    * @return standard Base64 text of <code>data</code>
    */
   public static String base64Encode(byte[] data) {
      return Base64.getEncoder().encodeToString(data);
   }
}
