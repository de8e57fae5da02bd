/*
 * Produces MD5 digests and lowercase hex strings. md5String encodes the text with the platform
 * default charset, md5Digest hashes the bytes, and toHex turns the 16 digest bytes into 32 hex
 * characters.
 */
package com.qihoo360.reader.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5类操作函数
 */
public class Md5Util {
    public static String md5String(final String str) {
        return md5Hex(str.getBytes());
    }

    /**
     * Returns null if the MD5 algorithm is unavailable, and md5Hex then passes that null through
     * toHex unchanged.
     */
    public static byte[] md5Digest(final byte[] bytes) {
        byte[] result = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exp) {
            LogUtils.logError(Md5Util.class, LogUtils.stackTraceToString(exp));
        }
        if (digest != null) {
            digest.update(bytes);
            result = digest.digest();
        }
        return result;
    }

    public static String md5Hex(final byte[] bytes) {
        return toHex(md5Digest(bytes));
    }

    /**
     * byte数组转换成16进制字符串，bs为null时返回null
     */
    public static String toHex(byte[] bs) {
        if (bs == null) {
            return null;
        }

        final char[] hexChars = "0123456789abcdef".toCharArray();
        final char[] chars = new char[2 * bs.length];
        for (int i = 0; i < bs.length; i++) {
            // Shifting right by 4 and masking with 0xf takes the high nibble without sign
            // extension. Byte -1 (0xff) gives ff, and 0x0a gives 0a.
            chars[2 * i] = hexChars[(bs[i] >> 4) & 0xf];
            chars[2 * i + 1] = hexChars[bs[i] & 0xf];
        }
        return new String(chars);
    }
}
