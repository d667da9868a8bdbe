/*
 * Provides two helpers. md5Hex returns the MD5 digest of a string as lowercase hex. loadKey
 * decodes a Base64 key string into exactly 16 bytes, or returns an empty array when decoding
 * fails.
 */
package se.dravavia.android.network.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class consist of utilites for generating md5 hash keys.
 */
public class Md5Util 
{

  private static Logger log = LoggerFactory.getLogger(Md5Util.class);

  private static final char[] HEX_DIGITS =
  {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
      'e', 'f'};

  /**
   * Returns 32 lowercase hex characters for the 16-byte digest, or an empty string if MD5 is not
   * available. The string is turned into bytes with the platform default charset.
   */
  public static String md5Hex(String s) 
  {
    String returnString = "";
    try 
    {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(s.getBytes());
      byte[] arrayBytes = messageDigest.digest();
      
      char[] result = new char[2*arrayBytes.length];
      int index = 0;
      for (int i = 0; i < arrayBytes.length; i ++) 
      {
        // A byte widens to an int with its sign, so the mask keeps only the high nibble: byte 0xAB
        // is 0xFFFFFFAB, >>>4 gives 0x0FFFFFFA, and & 0x0f gives 0xA, which is 'a'.
        result[index++] = HEX_DIGITS[arrayBytes[i]>>>4 & 0x0f];
        result[index++] = HEX_DIGITS[arrayBytes[i] & 0x0f];
      }
      returnString = new String(result);
    }
    catch (NoSuchAlgorithmException e) 
    {
      e.printStackTrace();
    }
    return returnString;
  }
  
  // Decodes the key string and returns its first 16 bytes, zero-padded if shorter.
  public static byte[] loadKey(String endpoint)
  {
    try
    {
      // copyOf truncates longer keys and pads shorter ones with zero bytes, so the result always
      // has length 16.
      return Arrays.copyOf(net.iharder.Base64.decode(endpoint), 16);
    }
    catch (IOException e)
    {
      log.error("Failed decoding Tbdn key");
      // A failed decode gives a zero-length array rather than null, so callers can tell it apart
      // from a valid 16-byte key.
      return new byte[0];
    }
  }

}
