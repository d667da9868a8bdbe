package se.dravavia.android.network.crypto;

import java.util.Random;

/**
 * Simple stream cipher with a random key that is prepended to the output.
 */
public final class StreamCipher
{
  /**
   * The method used to encrypt the data
   *
   * @param data the data to encrypt
   * @return encryptData The encrypted data
   */
  public static byte[] encrypt(byte[] data)
  {
    Random randomGen = new Random(System.currentTimeMillis());
    int keyInt = randomGen.nextInt(0xff);
    byte[] encryptData = new byte[data.length + 2];
    encryptData[0] = (byte) (keyInt >> 4);
    encryptData[1] = (byte) (keyInt & 0x0f);
    for (int i = 0; i < data.length; i++) 
    {
      keyInt = nextKey(keyInt);
      encryptData[i + 2] = (byte) ((data[i] ^ keyInt) & 0xff);
    }
    return encryptData;
  }
  
  /**
   * Advances the key through eight shift register rounds.
   * @param key the current key.
   * @return the next key
   */
  private static int nextKey(int key)
  {
    int temp, bit, newKey;
    int poly = 0x8e;
    for (int i = 0; i < 8; i++) 
    {
      newKey = key;

      temp = poly & key; // tap
      newKey <<= 1;  // shift register
      
      bit = 0x80;
      for (int j = 1; j < 8; j++) 
      {
        if ((temp & bit) != 0)
        {
          newKey = newKey ^ 1; // XOR
        }
        bit = bit >> 1;
      }
      key = newKey;
    }
    return (key & 0xff);
  }
}
