/*
 * Supplies the common log tag read by the base logger; the static block builds it once by XORing
 * each stored character with a key picked by its index modulo 5.
 */
package cn.jiguang.log;

import cn.jiguang.api.BaseLogger;

public final class JLogger extends BaseLogger {
  private static final String tag;

  @Override
  public final String getCommonTag() {
    return tag;
  }

  static {
    char[] chars = "".toCharArray();
    // rotating XOR key; the length is checked before each character
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 100;
          break;
        case 1:
          key = 108;
          break;
        case 2:
        case 3:
          key = 122;
          break;
        default:
          key = 9;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    // Interned once here, so every getCommonTag call returns this same instance.
    tag = new String(chars).intern();
  }
}
