/*
 * Wraps a source stream and counts every read call, returning -1 once the count reaches the
 * maximum length. setWindow marks a limit a given number of reads ahead; reaching it clears the
 * window and points reads back at the source. The key and IV are derived once, when the class
 * loads, through KeyDeriver.
 */
package com.qihoo360.appinfo.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * A simple wrapper of Java InputStream that limits the number of bytes read.
 */
public class DecryptingInputStream extends InputStream {
    private InputStream src;
    private InputStream buffer;
    private int readCount;
    private int lastLimit;
    private boolean limited;
    private int maxBytes = Integer.MAX_VALUE;
    public static byte[] key;
    public static byte[] iv;
    
    static {
        // Derivation uses whatever KeyDeriver.useEncryptedSalt holds when this class loads.
        KeyDeriver d = new KeyDeriver("$3y6zTU-gh");
        key = d.getAesKey();
        iv = d.getIv();
    }

    /**
     * Constructs a input stream from a original input stream.
     * 
     * @param is
     */
    public DecryptingInputStream(InputStream is) {
        this.src = is;
        this.buffer = this.src;
    }

    /**
     * Resets the count of bytes read to 0.
     */
    public void resetReadCount() {
        this.readCount = 0;
    }

    /**
     * Set maximum length.
     * 
     * @param maxLength
     */
    public void setMaxLength(int maxLength) {
        this.maxBytes = maxLength;
    }

    /**
     * Starts a window of decryptedLength bytes from the current position.
     */
    public void setWindow(int encryptedBytes, int decryptedLength, int heading) {
        // Example: with 10 reads counted and decryptedLength 5, the window ends at the 15th read.
        // The heading argument is not read.
        this.lastLimit = this.readCount + decryptedLength;
        this.limited = true;
        if (encryptedBytes >= 1) {
            this.buffer = this.src;
        }
    }
    
    /**
     * Returns the number of bytes left before the maximum length.
     * @return
     */
    public int remaining() {
        // Goes negative if setMaxLength lowers the maximum below the count already read.
        return this.maxBytes - this.readCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        if (this.src != null) {
            this.src.close();
            this.src = null;
        }
        // Both references are dropped, so a read after close throws NullPointerException.
        this.buffer = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        int ret = -1;
        if (this.readCount >= this.maxBytes) {
            return ret;
        }
        ret = this.buffer.read();
        // The count rises on every call, including one where the source returns -1.
        this.readCount += 1;
        if (this.limited && this.readCount >= this.lastLimit) {
            this.limited = false;
            this.buffer = this.src;
        }
        return ret;
    }
    
    /*
     * (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        int count = 0;
        // Skips by calling read n times and returns n for any positive n, whatever the source
        // held.
        while (count < n) {
            this.read();
            count++;
        }
        return count;
    }
}
