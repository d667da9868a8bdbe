/*
 * Returns the SHA-1 digest of a byte array as 40 lowercase hex characters, or null if SHA-1 is
 * unavailable.
 */
package se.dravavia.tesapp.managers.bluetooth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Util {
  public static String sha1Hex(byte[] message) {
    MessageDigest md = null;

    try {
      md = MessageDigest.getInstance("SHA-1");
      md.update(message);
    } catch (NoSuchAlgorithmException e) {
      return null;
    }

    byte[] hash = md.digest();
    String HEX = "0123456789abcdef";
    StringBuffer hex = new StringBuffer();

    for (int i = 0; i < 20; i++) {
      // Byte 0xAB widens to 0xFFFFFFAB; >>> 4 and & 15 leave 0xA, so the pair prints "ab".
      hex.append(HEX.charAt(hash[i] >>> 4 & 15));
      hex.append(HEX.charAt(hash[i] & 15));
    }

    return hex.toString();
  }
}
