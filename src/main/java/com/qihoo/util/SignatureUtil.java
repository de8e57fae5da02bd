/*
 * Strings go straight to Md5Util. Files are streamed through a MessageDigest and hex-encoded with
 * the same Md5Util.toHex, with every failure mapped to null.
 */
package com.qihoo.util;

import com.qihoo360.reader.util.Md5Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 signatures of strings and files, as lowercase hex.
 */
public class SignatureUtil {
    public static String sign(String text) {
        // Null in gives null out instead of a hash.
        return text == null ? null : Md5Util.md5String(text);
    }

    /**
     * The MD5 of the file's content, or null when it can't be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // Reads 8 KB at a time, so a large file is hashed without being loaded whole.
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return Md5Util.toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            // Closing is tried even after a failure; a close error is ignored because the result
            // is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
