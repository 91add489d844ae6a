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

  private static String buildToken(long paramLong) {
    String str1 = String.valueOf(paramLong);
    int i = str1.length();
    if (i >= 2) {
      str1 = str1.substring(str1.length() - 2, str1.length());
    }
    // multiplier and modulus are chosen by the last digit of the value
    long l1;
    long l2;
    switch (Integer.parseInt(str1) % 10) {
      case 1:
        l1 = 5L * paramLong;
        l2 = 88L;
        break;
      case 2:
        l1 = 23L * paramLong;
        l2 = 15L;
        break;
      case 3:
        l1 = 3L * paramLong;
        l2 = 73L;
        break;
      case 4:
        l1 = 13L * paramLong;
        l2 = 96L;
        break;
      case 5:
        l1 = 17L * paramLong;
        l2 = 49L;
        break;
      case 6:
        l1 = 7L * paramLong;
        l2 = 68L;
        break;
      case 7:
        l1 = 31L * paramLong;
        l2 = 39L;
        break;
      case 8:
        l1 = 29L * paramLong;
        l2 = 41L;
        break;
      case 9:
        l1 = 37L * paramLong;
        l2 = 91L;
        break;
      default:
        l1 = 8L * paramLong;
        l2 = 74L;
        break;
    }
    String str2 = strings[5] + String.valueOf(l1 + paramLong % l2);
    token = HashUtils.hash(str2);
    return token;
  }

  public static String encryptAes(String paramString1, String paramString2)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    if (paramString2.length() != 16) {
      return null;
    }
    byte[] arrayOfByte = paramString2.getBytes();
    SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte, strings[1]);
    Cipher localCipher = Cipher.getInstance(strings[0]);
    localCipher.init(1, localSecretKeySpec, new IvParameterSpec(paramString2.getBytes()));
    arrayOfByte = localCipher.doFinal(paramString1.getBytes());
    return Base64.encodeToString(arrayOfByte, 2);
  }

  public static void setTimeOffset(int paramInt) {
    timeOffset = paramInt;
  }

  public static byte[] decryptBytes(String paramString, byte[] inBuffer) {
    try {
      byte[] arrayOfByte = paramString.getBytes(strings[3]);
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte, strings[1]);
      Cipher localCipher = Cipher.getInstance(strings[6]);
      localCipher.init(2, localSecretKeySpec);
      arrayOfByte = localCipher.doFinal(inBuffer);
      return arrayOfByte;
    } catch (Exception localException) {
    }
    return null;
  }

  public static byte[] packEncrypted(byte[] inBuffer, int paramInt) {
    int i = inBuffer.length - 24;
    byte[] arrayOfByte1 = new byte[24];
    byte[] buffer = new byte[i];
    System.arraycopy(inBuffer, 0, arrayOfByte1, 0, 24);
    System.arraycopy(inBuffer, 24, buffer, 0, i);
    String str = "";
    if (paramInt == 1) {
      long l = SdkConfig.getKeySeed();
      str = buildToken(l);
    } else if (paramInt == 0) {
      str = buildToken(timeOffset);
    }
    byte[] arrayOfByte2 = null;
    try {
      byte[] arrayOfByte3 = str.getBytes(strings[3]);
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte3, strings[1]);
      Cipher localCipher = Cipher.getInstance(strings[4]);
      localCipher.init(1, localSecretKeySpec);
      byte[] arrayOfByte4 = localCipher.doFinal(buffer);
      int j = arrayOfByte4.length + 24;
      arrayOfByte2 = new byte[j];
      System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, 24);
      System.arraycopy(arrayOfByte4, 0, arrayOfByte2, 24, arrayOfByte4.length);
      // the first two header bytes carry the new total length, with the top bit set
      arrayOfByte2[0] = ((byte) (j >>> 8 & 0xFF));
      arrayOfByte2[1] = ((byte) (j & 0xFF));
      arrayOfByte2[0] |= 0x80;
      return arrayOfByte2;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return arrayOfByte2;
  }

  public static String decryptAes(String paramString1, String paramString2) {
    if (paramString2 == null) {
      return null;
    }
    try {
      if (paramString2.length() != 16) {
        return null;
      }
      byte[] arrayOfByte1 = paramString2.getBytes(strings[2]);
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte1, strings[1]);
      Cipher localCipher = Cipher.getInstance(strings[0]);
      localCipher.init(2, localSecretKeySpec, new IvParameterSpec(paramString2.getBytes()));
      byte[] arrayOfByte2 = Base64.decode(paramString1, 2);
      byte[] arrayOfByte3 = localCipher.doFinal(arrayOfByte2);
      String str = new String(arrayOfByte3);
      return str;
    } catch (Exception localException) {
    }
    return null;
  }

  static {
    String[] arrayOfString = new String[7];
    // AES/CBC/PKCS5Padding, AES, UTF-8, UTF-8, AES/ECB/PKCS5Padding, token prefix, AES/ECB/PKCS5Padding
    String[] encoded = {"K\u0005\u0010\u0014>H\u0003lk6I\u0013vk\u001cn$*U\u001a", "K\u0005\u0010", "_\u0014\u0005\u0016E", "_\u0014\u0005\u0016E", "K\u0005\u0010\u00148I\u0002lk6I\u0013vk\u001cn$*U\u001a", "", "K\u0005\u0010\u00148I\u0002lk6I\u0013vk\u001cn$*U\u001a"};
    for (int j = 0; j < encoded.length; j++) {
      char[] arrayOfChar = encoded[j].toCharArray();
      // rotating XOR key; the length is checked before each character
      int i = 0;
      while (i < arrayOfChar.length) {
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
        arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
        i++;
      }
      arrayOfString[j] = new String(arrayOfChar).intern();
    }
    strings = arrayOfString;
  }
}
