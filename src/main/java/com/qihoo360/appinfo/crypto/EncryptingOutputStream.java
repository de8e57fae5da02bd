/*
 * Encrypts written bytes through a BufferedCipher in mode 1 and forwards each batch of whole
 * blocks to the wrapped stream, keeping a running total of bytes sent. Up to 16 bytes stay held in
 * the cipher until finish, which emits them and ends the stream; after that every write, and a
 * second finish, throws IOException. close finishes first if needed, then closes the wrapped
 * stream.
 */
package com.qihoo360.appinfo.crypto;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptingOutputStream extends OutputStream
{
    private OutputStream out;
    private BufferedCipher buffer;
    private boolean finished;
    private long written;

    /**
     * Constructs an output stream on top of a original outoput stream, to encrypt
     * data
     * 
     * @param out the original stream
     */
    public EncryptingOutputStream(OutputStream out)
    {
        this.finished = false;
        this.out = out;
        this.buffer = new BufferedCipher((short) 1);
        this.written = 0;
    }
    
    /**
     * Ends encryption, flush results and write to original output stream.
     */
    public void finish() throws IOException
    {
        if (this.finished) throw new IOException();
        byte[] result = this.buffer.doFinal();
        if (result != null && result.length > 0)
        {
            written += result.length;
            this.out.write(result);
        }
        this.out.flush();
        this.finished = true;
    }
    
    /**
     * Sets the encryption key and IV
     * @param key array of key
     * @param iv array of IV
     */
    public void setKeyIv(byte[] key, byte[] iv)
    {
        // Passes straight to the cipher; the stream itself keeps no key.
        this.buffer.setKeyIv(key, iv);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException
    {
        // Makes sure the held tail reaches the wrapped stream before it is closed.
        if (!finished) finish();
        
        this.out.flush();
        this.out.close();
    } // of close()
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    public void flush() throws IOException
    {
        // Only flushes the wrapped stream; bytes still held in the cipher are not written until
        // finish.
        this.out.flush();        
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public void write(int oneByte) throws IOException
    {
        if (this.finished) throw new IOException();
        // Keeps the low 8 bits and reuses the array write.
        this.write(new byte[] { (byte)(oneByte & 0xFF) });
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[])
     */
    public void write(byte[] buffer) throws IOException
    {
        if (this.finished) throw new IOException();
        if (buffer == null) throw new IOException();
        if (buffer.length == 0) return;
        // Example: a first 20-byte write sends 16 encrypted bytes and holds 4, while a first
        // 10-byte write sends nothing.
        byte[] result = this.buffer.update(buffer);
        
        if (result != null && result.length > 0)
        {
            this.written += result.length;
            this.out.write(result);
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] buffer, int offset, int count) throws IOException
    {
        if (this.finished) throw new IOException();
        if (buffer == null) throw new IOException();
        // A zero count returns before the cipher sees the range.
        if (count == 0) return;
        byte[] result = this.buffer.update(buffer, offset, count);
        if (result != null && result.length > 0)
        {
            this.written += result.length;
            this.out.write(result);
        }
    }
}
