/*
 * Keeps one javax Cipher alive between calls, so a caller can feed a stream piece by piece. chain
 * builds it lazily for the requested mode from the stored key and IV. encryptBlocks pushes whole
 * blocks through update. processBlock finishes with the last piece and drops the Cipher. process
 * runs both steps over one buffer. Switching mode, or calling setKeyIv or reset, discards the
 * chain, so the next call starts again from the IV.
 */
package com.qihoo360.appinfo.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The gateway cipher: AES in CBC mode with 16-byte blocks, over a key of any length (its MD5 is
 * the AES key) and an 8-byte IV (repeated to fill a block). Mode 1 encrypts, 2 decrypts. Blocks
 * chain across calls until reset(); the final block carries PKCS#7 padding.
 */
public abstract class CipherBase {
    /**
     * Cloned from the caller's arrays, so later changes to those arrays do not alter the cipher.
     */
    private byte[] key;
    private byte[] iv;
    private Cipher cipher;
    private short cipherMode;

    public void reset() {
        // The next use rebuilds the Cipher from the IV and so starts a new message.
        cipher = null;
    }

    public void setKeyIv(byte[] key, byte[] iv) {
        this.key = key.clone();
        this.iv = iv.clone();
        reset();
    }

    private Cipher chain(short mode) {
        // Also rebuilt when the mode changes, since one Cipher instance cannot both encrypt and
        // decrypt.
        if (cipher == null || cipherMode != mode) {
            try {
                byte[] blockIv = new byte[16];
                for (int i = 0; i < blockIv.length; i++) {
                    // e.g. an 8-byte IV b0..b7 becomes b0..b7 b0..b7.
                    blockIv[i] = iv[i % iv.length];
                }
                // NoPadding, because processBlock adds and strips the padding itself.
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
                // MD5 always yields 16 bytes, so the AES key is 128 bits whatever the key's
                // length.
                cipher.init(mode == 2 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE,
                        new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key), "AES"),
                        new IvParameterSpec(blockIv));
                cipherMode = mode;
            } catch (GeneralSecurityException e) {
                // Checked errors become unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return cipher;
    }

    /**
     * Encrypts or decrypts whole 16-byte blocks in place, going on from the previous blocks.
     */
    public void encryptBlocks(byte[] data, short mode) {
        // update returns only completed blocks; when data's length is a multiple of 16, the output
        // fills data exactly.
        byte[] out = chain(mode).update(data);
        // update may return null when no block completed, e.g. for empty data.
        if (out != null) {
            System.arraycopy(out, 0, data, 0, out.length);
        }
    }

    /**
     * Ends the chain with the last bytes: encrypting pads them to a block, decrypting takes the
     * padding off.
     */
    public byte[] processBlock(byte[] last, short mode) {
        Cipher c = chain(mode);
        try {
            byte[] result;
            if (mode == 2) {
                byte[] plain = c.doFinal(last);
                // The last plaintext byte gives the pad length, e.g. 0x04 means drop four bytes;
                // an empty plaintext gives 0.
                int pad = plain.length == 0 ? 0 : plain[plain.length - 1] & 0xff;
                // Pad lengths below 1, above 16 or longer than the plaintext are rejected, which
                // includes the empty case.
                if (pad < 1 || pad > 16 || pad > plain.length) {
                    throw new IllegalArgumentException("bad padding");
                }
                result = new byte[plain.length - pad];
                System.arraycopy(plain, 0, result, 0, result.length);
            } else {
                // Always adds 1 to 16 bytes: 5 bytes get 11 bytes of 0x0b, and 16 bytes get a
                // whole extra block of 0x10.
                int pad = 16 - last.length % 16;
                byte[] padded = new byte[last.length + pad];
                System.arraycopy(last, 0, padded, 0, last.length);
                for (int i = last.length; i < padded.length; i++) {
                    padded[i] = (byte) pad;
                }
                result = c.doFinal(padded);
            }
            // Each finished message drops the chain, so the next one starts from the IV.
            reset();
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts or decrypts a whole message at once.
     */
    public byte[] process(byte[] input, int offset, int length, short mode) {
        // Starts a fresh chain whatever earlier calls left.
        reset();
        // Decryption holds back the last 16 bytes for unpadding, while encryption sends every
        // whole block ahead. e.g. encrypting 37 bytes sends 32 through encryptBlocks and pads 5 to
        // 16, giving 48. Decrypting those 48 sends 32 ahead and unpads the final 16.
        int whole = mode == 2 ? length - 16 : length - length % 16;
        // max stops the size going negative when decrypting fewer than 16 bytes.
        byte[] head = new byte[Math.max(whole, 0)];
        System.arraycopy(input, offset, head, 0, head.length);
        byte[] tail = new byte[length - head.length];
        System.arraycopy(input, offset + head.length, tail, 0, tail.length);
        encryptBlocks(head, mode);
        byte[] last = processBlock(tail, mode);
        // The head keeps its length in both modes, so the result is the head followed by the final
        // piece.
        byte[] result = new byte[head.length + last.length];
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(last, 0, result, head.length, last.length);
        return result;
    }
}
