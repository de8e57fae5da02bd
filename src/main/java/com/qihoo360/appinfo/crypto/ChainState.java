/*
 * Pairs a cipher with two counters, both starting at zero.
 */
package com.qihoo360.appinfo.crypto;

class ChainState
{
    final CipherBase cipher;
    int count;
    int position;
    
    ChainState(CipherBase cipher)
    {
        this.cipher = cipher;
        this.count = 0;
        this.position = 0;
    }
}
