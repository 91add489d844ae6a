/*
 * Small stateless checks: phone-number format, a random six-digit code, door-list membership and
 * whether external storage is mounted.
 */
package com.wp.jiajia.util;

import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 校验工具
 */
public class CheckUtil {

    // 大陆手机号: 1 开头的 11 位数字, 第二位 3-9
    public static boolean isValidPhoneNumber(String phone) {
        // Example: "13812345678" passes, while "12812345678" fails on its second digit and any
        // ten-digit number fails on length.
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9]\\d{9}$");
    }

    // 访客切口: 6 位数字
    public static String random() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each digit is drawn on its own from 0-9, so leading zeros stay, for example
            // "042917".
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // 扫到的门是否在本人可开的门禁列表里
    public static boolean getLY(ArrayList<String> doorCodes, String door) {
        // The match is exact and case-sensitive. A null list or door gives false.
        return doorCodes != null && door != null && doorCodes.contains(door);
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
