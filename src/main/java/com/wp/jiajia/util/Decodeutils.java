/*
 * Stateless helpers. They give the MD5 of a string or a file as 32 lower-case hex characters,
 * RC4-encrypt a password with a fixed key and turn the result into hex, and parse dates strictly.
 * Each call makes its own MessageDigest or SimpleDateFormat, so calls share no state.
 */
package com.wp.jiajia.util;

import android.text.TextUtils;

import com.wp.jiajia.model.Constract;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 签名 (MD5), 密码加密 (RC4), 日期解析
 */
public class Decodeutils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    // 小写十六进制 MD5, 签名处再 toUpperCase()
    public static String MD5(String str) {
        return toHex(md5().digest(str.getBytes(UTF8)));
    }

    // 文件的 MD5 (小写十六进制), 与 CheckUpdate.md5 比较; 读不了返回 null
    public static String getFile(String path) {
        MessageDigest md = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The file is hashed in 8 KB chunks, so a file of any size is handled without being
            // loaded whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 密码: RC4(密钥 Constract.KEY, UTF-8 明文) 的小写十六进制
    public static String setRC4PW(String plain) {
        // RC4 keeps the length, so a 6-byte UTF-8 password becomes 12 hex characters. Running rc4
        // again with the same key on the decoded bytes gives back the plaintext.
        return toHex(rc4(Constract.KEY.getBytes(UTF8), plain.getBytes(UTF8)));
    }

    // "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm" → 当天 0 点; 空或格式不对返回 null
    public static Date stringToDay(String str) {
        return parse(str, "yyyy-MM-dd");
    }

    // "yyyy-MM-dd HH:mm" (申请时间), 只有日期时按当天 0 点; 格式不对返回 null
    public static Date stringToDate(String str) {
        // A date-only string fails the longer pattern and is parsed again with the date-only one.
        Date date = parse(str, "yyyy-MM-dd HH:mm");
        return date != null ? date : parse(str, "yyyy-MM-dd");
    }

    private static Date parse(String str, String pattern) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // A new format per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Non-lenient mode rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            // parse(String) stops where the pattern ends and ignores the rest of the text, so the
            // date-only pattern also accepts a string that has a time.
            return format.parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The key repeats over the 256 steps. & 0xff keeps j within 0-255 and reads key bytes
            // as unsigned.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        int a = 0;
        int b = 0;
        for (int k = 0; k < data.length; k++) {
            a = (a + 1) & 0xff;
            b = (b + s[a]) & 0xff;
            int t = s[a];
            s[a] = s[b];
            s[b] = t;
            // Each output byte is the input byte XORed with the next keystream byte, so encrypting
            // and decrypting are the same operation.
            out[k] = (byte) (data[k] ^ s[(s[a] + s[b]) & 0xff]);
        }
        return out;
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this only turns the checked exception
            // into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
