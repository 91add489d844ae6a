package cn.jiguang.thread.crypto;

import android.util.Base64;

import cn.jiguang.core.config.SdkConfig;
import cn.jiguang.util.HashUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {
  private static String token = "";
  private static int timeOffset;
  private static final String[] strings;

  public static String getToken() {
    return token;
  }

  private static String buildToken(long seed) {
    String digits = String.valueOf(seed);
    int i = digits.length();
    if (i >= 2) {
      digits = digits.substring(digits.length() - 2, digits.length());
    }
    // multiplier and modulus are chosen by the last digit of the value
    long product;
    long modulus;
    switch (Integer.parseInt(digits) % 10) {
      case 1:
        product = 5L * seed;
        modulus = 88L;
        break;
      case 2:
        product = 23L * seed;
        modulus = 15L;
        break;
      case 3:
        product = 3L * seed;
        modulus = 73L;
        break;
      case 4:
        product = 13L * seed;
        modulus = 96L;
        break;
      case 5:
        product = 17L * seed;
        modulus = 49L;
        break;
      case 6:
        product = 7L * seed;
        modulus = 68L;
        break;
      case 7:
        product = 31L * seed;
        modulus = 39L;
        break;
      case 8:
        product = 29L * seed;
        modulus = 41L;
        break;
      case 9:
        product = 37L * seed;
        modulus = 91L;
        break;
      default:
        product = 8L * seed;
        modulus = 74L;
        break;
    }
    token = HashUtils.hash(strings[5] + String.valueOf(product + seed % modulus));
    return token;
  }

  public static String encryptAes(String plainText, String key)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    if (key.length() != 16) {
      return null;
    }
    byte[] bytes = key.getBytes();
    SecretKeySpec keySpec = new SecretKeySpec(bytes, strings[1]);
    Cipher cipher = Cipher.getInstance(strings[0]);
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(key.getBytes()));
    bytes = cipher.doFinal(plainText.getBytes());
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  public static void setTimeOffset(int offset) {
    timeOffset = offset;
  }

  public static byte[] decryptBytes(String key, byte[] inBuffer) {
    try {
      byte[] bytes = key.getBytes(strings[3]);
      SecretKeySpec keySpec = new SecretKeySpec(bytes, strings[1]);
      Cipher cipher = Cipher.getInstance(strings[6]);
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      bytes = cipher.doFinal(inBuffer);
      return bytes;
    } catch (Exception e) {
    }
    return null;
  }

  public static byte[] packEncrypted(byte[] inBuffer, int keySource) {
    int bodyLength = inBuffer.length - 24;
    byte[] header = new byte[24];
    byte[] buffer = new byte[bodyLength];
    System.arraycopy(inBuffer, 0, header, 0, 24);
    System.arraycopy(inBuffer, 24, buffer, 0, bodyLength);
    String aesKey = "";
    if (keySource == 1) {
      long keySeed = SdkConfig.getKeySeed();
      aesKey = buildToken(keySeed);
    } else if (keySource == 0) {
      aesKey = buildToken(timeOffset);
    }
    byte[] packed = null;
    try {
      byte[] keyBytes = aesKey.getBytes(strings[3]);
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, strings[1]);
      Cipher cipher = Cipher.getInstance(strings[4]);
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      byte[] encrypted = cipher.doFinal(buffer);
      int packedLength = encrypted.length + 24;
      packed = new byte[packedLength];
      System.arraycopy(header, 0, packed, 0, 24);
      System.arraycopy(encrypted, 0, packed, 24, encrypted.length);
      // the first two header bytes carry the new total length, with the top bit set
      packed[0] = ((byte) (packedLength >>> 8 & 0xFF));
      packed[1] = ((byte) (packedLength & 0xFF));
      packed[0] |= 0x80;
      return packed;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return packed;
  }

  public static String decryptAes(String cipherText, String key) {
    if (key == null) {
      return null;
    }
    try {
      if (key.length() != 16) {
        return null;
      }
      byte[] keyBytes = key.getBytes(strings[2]);
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, strings[1]);
      Cipher cipher = Cipher.getInstance(strings[0]);
      cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(key.getBytes()));
      byte[] encrypted = Base64.decode(cipherText, Base64.NO_WRAP);
      byte[] decrypted = cipher.doFinal(encrypted);
      String plainText = new String(decrypted);
      return plainText;
    } catch (Exception e) {
    }
    return null;
  }

  static {
    String[] decoded = new String[7];
    // AES/CBC/PKCS5Padding, AES, UTF-8, UTF-8, AES/ECB/PKCS5Padding, token prefix, AES/ECB/PKCS5Padding
    String[] encoded = {"K\u0005\u0010\u0014>H\u0003lk6I\u0013vk\u001cn$*U\u001a", "K\u0005\u0010", "_\u0014\u0005\u0016E", "_\u0014\u0005\u0016E", "K\u0005\u0010\u00148I\u0002lk6I\u0013vk\u001cn$*U\u001a", "", "K\u0005\u0010\u00148I\u0002lk6I\u0013vk\u001cn$*U\u001a"};
    for (int j = 0; j < encoded.length; j++) {
      char[] chars = encoded[j].toCharArray();
      // rotating XOR key; the length is checked before each character
      int i = 0;
      while (i < chars.length) {
        int key;
        switch (i % 5) {
          case 0:
            key = 10;
            break;
          case 1:
            key = 64;
            break;
          case 2:
            key = 67;
            break;
          case 3:
            key = 59;
            break;
          default:
            key = 125;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
        i++;
      }
      decoded[j] = new String(chars).intern();
    }
    strings = decoded;
  }
}
