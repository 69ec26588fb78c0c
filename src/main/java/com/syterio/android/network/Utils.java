/*
 * Builds the validate-sign header value from a random string, a salted MD5 and a time-based MD5.
 */
package com.syterio.android.network;

import com.blankj.utilcode.util.EncryptUtils;

import java.util.Random;

public class Utils {

    private static final String salt = "YOUR_VALIDATE_SALT";

    /**
     * 随机字符串生成器
     */
    private static StringBuffer randomStringWithLength(int length) {
        StringBuffer idfvAllStr = new StringBuffer();

        // Each character is drawn independently from these 62 letters and digits with a new
        // Random.
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < length; i++) {
            idfvAllStr.append(str.charAt(Math.abs(new Random().nextInt()) % str.length()));
        }
        return idfvAllStr;
    }

    /**
     * The result is the 20 random characters, then hex 0–15 of MD5(random + salt), then hex 2–17
     * of MD5(millisecond time), both uppercased, then the millisecond time itself.
     */
    public static String makeValidateSign() {
        StringBuffer device = Utils.randomStringWithLength(20);
        String firstSaltMD5 = EncryptUtils.encryptMD5ToString(device.toString() + salt);
        firstSaltMD5 = firstSaltMD5.substring(0, 16);

        String time = System.currentTimeMillis() + "";
        String device2 = EncryptUtils.encryptMD5ToString(time);
        device2 = device2.substring(2, 18);

        return device.toString() + firstSaltMD5.toUpperCase()
                + device2.toUpperCase() + time;
    }

}
