/*
 * Derives key material by hashing the password followed by a fixed salt, then feeding each digest
 * back into the hash 1000 more times. When the shared flag is on, the first 8 bytes become a key
 * and the next 8 an IV for an Encryptor over password plus salt, whose output replaces the
 * material. getAesKey takes the first 16 bytes and getIv the last 8.
 */
package com.qihoo360.appinfo.crypto;

public final class KeyDeriver
{
    /**
     * Static and mutable, so changing it affects every KeyDeriver built afterwards.
     */
    public static boolean useEncryptedSalt = true;
    
    byte[] key;
    
    public KeyDeriver(String password) 
    {
        // String.getBytes uses the platform default charset, so non-ASCII passwords may give
        // different keys on different platforms.
        this(password.getBytes());
    }
    
    public KeyDeriver(byte[] password)
    {
        this.deriveKey(password);
    }
    
    private void deriveKey(byte[] password)
    {
        Sha1Digest core = new Sha1Digest();
        core.updateBytes(password);
        core.updateBytes("ZoomIKeySalt".getBytes());
        // key derivation iteration.
        this.key = core.digest();
        for (int i = 0; i < 1000; i++)
        {
            core.updateBytes(this.key);
            this.key = core.digest();
        }
        
        // encrypt password and salt with the derived key and IV
        if (useEncryptedSalt)
        {
            Encryptor e = new Encryptor();
            byte[] key = new byte[8];
            byte[] iv = new byte[8];
            System.arraycopy(this.key, 0, key, 0, 8);
            System.arraycopy(this.key, 8, iv, 0, 8);
            e.setKeyIv(key, iv);
            byte[] temp = new byte[password.length + "ZoomIKeySalt".length()];
            System.arraycopy(password, 0, temp, 0, password.length);
            System.arraycopy("ZoomIKeySalt".getBytes(), 0, temp, password.length, temp.length - password.length);
            this.key = e.encrypt(temp);
        }
    }
    
    public byte[] getAesKey()
    {
        byte[] result = new byte[16];
        System.arraycopy(this.key, 0, result, 0, 16);
        return result;
    }
    
    public byte[] getIv()
    {
        byte[] result = new byte[8];
        System.arraycopy(this.key, this.key.length - 8, result, 0, 8);
        return result;
    }
}
