/*
 * Checks DataEncryptor output by decrypting it with a BufferedCipher set up with the key and IV
 * that DecryptingInputStream exposes. It also checks SignatureUtil's file MD5 against a known
 * digest, and its result for a missing file.
 */
package com.qihoo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo360.appinfo.crypto.BufferedCipher;
import com.qihoo360.appinfo.crypto.DecryptingInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    private static byte[] decrypt(String hex) {
        // Parses two hex digits per byte, so a 32-character string yields 16 bytes.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        BufferedCipher cipher = new BufferedCipher((short) 2);
        cipher.setKeyIv(DecryptingInputStream.key, DecryptingInputStream.iv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fed in uneven pieces, so the chain has to carry across calls.
        for (int i = 0; i < data.length; i += 7) {
            // Slices are at most 7 bytes, for example 7, 7, 7, 7 and 4 for 32 bytes, so they cross
            // block boundaries; doFinal's output is appended last.
            byte[] part = cipher.update(data, i, Math.min(7, data.length - i));
            out.write(part, 0, part.length);
        }
        byte[] last = cipher.doFinal();
        out.write(last, 0, last.length);
        return out.toByteArray();
    }

    @Test
    public void encryptedReportDataDecryptsBack() throws Exception {
        String[] texts = { "", "date-20261215,", "0123456789abcdef", "date-20261215,1001001-3_2001008-1_4000003-12" };
        for (String text : texts) {
            String hex = DataEncryptor.encrypt(text);
            // The hex length is a multiple of 32, meaning whole 16-byte blocks, even for the empty
            // text.
            assertEquals(0, hex.length() % 32);
            assertArrayEquals(text.getBytes("UTF-8"), decrypt(hex));
        }
    }

    @Test
    public void fileMd5IsTheHexDigestOfItsContent() throws Exception {
        File file = File.createTempFile("apk", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("US-ASCII"));
        out.close();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignatureUtil.getFileMd5(file.getPath()));
        // A missing file yields null rather than an exception.
        assertNull(SignatureUtil.getFileMd5(file.getPath() + ".missing"));
    }
}
