/*
 * Streaming wrapper over CipherBase: update runs whole 16-byte blocks through encryptBlocks in the
 * chosen mode and holds back a tail, which doFinal passes once to processBlock. After any update
 * with input the held tail is 1 to 16 bytes, so doFinal has data whenever input arrived. The first
 * update after doFinal calls reset and starts a new stream.
 */
package com.qihoo360.appinfo.crypto;

public final class BufferedCipher extends CipherBase
{
    private short mode;
    
    private byte[] buffer;
    private long size;
    private boolean finished;
    
    public BufferedCipher(short cryptMode)
    {
        // Modes 1 and 2 are kept; any other value becomes 0.
        if (cryptMode == 1)
        {
            this.mode = 1;
        }
        else if (cryptMode == 2)
        {
            this.mode = 2;
        }
        else
        {
            this.mode = 0;
        }
        
        this.buffer = null;
        this.size = 0;
        this.finished = false;
    }
    
    public void reset()
    {
        super.reset();
        this.buffer = null;
        this.size = 0;
        this.finished = false;
    }
    
    public byte[] update(byte[] input)
    {
        return this.update(input, 0, input.length);
    }
    
    public byte[] update(byte[] input, int offset, int length)
    {
        // Null or empty input returns an empty array and leaves the held bytes untouched.
        if (input == null || length == 0) return new byte[0];
        if (this.finished) this.reset();
        
        this.size += length;
        
        int bufferedLength = this.buffer == null || this.buffer.length <= 0
            ? length : this.buffer.length + length;
        
        if (bufferedLength <= 16)
        {
            // the buffer holds at most 16 bytes, cannot flush.
            byte[] newBuffer = new byte[bufferedLength];
            if (this.buffer != null && this.buffer.length > 0)
            {
                System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
                System.arraycopy(input, offset, newBuffer, this.buffer.length, length);
            }
            else
            {
                System.arraycopy(input, offset, newBuffer, 0, length);
            }
            this.buffer = newBuffer;
            return new byte[0];
        }
        else
        {
            // buffer larg enough to encrypt.
            int flushLength = (bufferedLength % 16) == 0 ? 16 : bufferedLength % 16;
            byte[] flushBuffer = new byte[bufferedLength - flushLength];
            byte[] newBuffer = new byte[flushLength];
            if (this.buffer != null && this.buffer.length > 0)
            {
                System.arraycopy(this.buffer, 0, flushBuffer, 0, this.buffer.length);
                System.arraycopy(input, offset, flushBuffer, this.buffer.length, flushBuffer.length - this.buffer.length);
                if (flushLength > 0)
                {
                    // The input bytes already copied into flushBuffer number flushBuffer.length
                    // minus the held length, so the tail starts at that offset.
                    System.arraycopy(input, offset + flushBuffer.length - this.buffer.length, newBuffer, 0, flushLength);
                }
            }
            else
            {
                System.arraycopy(input, offset, flushBuffer, 0, flushBuffer.length);
                if (flushLength > 0)
                {
                    System.arraycopy(input, offset + flushBuffer.length, newBuffer, 0, flushLength);
                }
            }
            this.buffer = newBuffer;
            
            // The caller receives the same array that was passed to encryptBlocks.
            this.encryptBlocks(flushBuffer, this.mode);
            return flushBuffer;
        }
    }
    
    public byte[] doFinal()
    {
        if (this.finished || this.buffer == null || this.buffer.length == 0)
        {
            return new byte[0];
        }
        // Setting finished makes a second doFinal return empty; the held tail and size are
        // cleared.
        byte[] finalBlock = this.processBlock(this.buffer, this.mode);
        this.finished = true;
        this.buffer = null;
        this.size = 0;
        
        return finalBlock;
    }
}
