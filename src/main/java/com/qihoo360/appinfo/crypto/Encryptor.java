/*
 * One-shot encryption: each call first calls reset, then processes the whole given range in mode
 * 1, and null input gives an empty array.
 */
package com.qihoo360.appinfo.crypto;

public final class Encryptor extends CipherBase
{
    public void reset()
    {
        super.reset();
    }
    
    public byte[] encrypt(byte[] input)
    {
        if (input == null) return new byte[0];
        return this.encrypt(input, 0, input.length);
    }
    
    public byte[] encrypt(byte[] input, int offset, int length)
    {
        if (input == null) return new byte[0];
        // reset after last encryption
        this.reset();
        return this.process(input, offset, length, (short) 1);
    }
}
