package com.qihoo.util;

import com.qihoo360.appinfo.crypto.DecryptingInputStream;
import com.qihoo360.appinfo.crypto.Encryptor;

/**
 * Encrypts report data with the gateway cipher and key, as URL-safe hex.
 */
public class DataEncryptor {
    public static String encrypt(String text) throws Exception {
        Encryptor encryptor = new Encryptor();
        encryptor.setKeyIv(DecryptingInputStream.key, DecryptingInputStream.iv);
        StringBuilder sb = new StringBuilder();
        for (byte b : encryptor.encrypt(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
