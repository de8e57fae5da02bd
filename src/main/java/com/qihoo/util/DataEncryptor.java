/*
 * Turns the string into UTF-8 bytes and encrypts them with a new Encryptor given the shared key
 * and IV. The result is hex-encoded through Md5Util.toHex. Encoding or cipher failures reach the
 * caller as the declared Exception.
 */
package com.qihoo.util;

import com.qihoo360.appinfo.crypto.DecryptingInputStream;
import com.qihoo360.appinfo.crypto.Encryptor;
import com.qihoo360.reader.util.Md5Util;

/**
 * Encrypts report data with the gateway cipher and key, as URL-safe hex.
 */
public class DataEncryptor {
    public static String encrypt(String text) throws Exception {
        Encryptor encryptor = new Encryptor();
        encryptor.setKeyIv(DecryptingInputStream.key, DecryptingInputStream.iv);
        return Md5Util.toHex(encryptor.encrypt(text.getBytes("UTF-8")));
    }
}
