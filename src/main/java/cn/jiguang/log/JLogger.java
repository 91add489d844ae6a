package cn.jiguang.log;

import cn.jiguang.api.BaseLogger;

public final class JLogger extends BaseLogger {
  private static final String tag;

  @Override
  public final String getCommonTag() {
    return tag;
  }

  static {
    char[] arrayOfChar = "".toCharArray();
    // rotating XOR key; the length is checked before each character
    int i = 0;
    while (i < arrayOfChar.length) {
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
      arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
      i++;
    }
    tag = new String(arrayOfChar).intern();
  }
}
