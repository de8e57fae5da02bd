/*
 * Computes a 20-byte SHA-1 digest incrementally. updateByte packs bytes into a 16-word block,
 * processBlock runs the 80 compression steps on each full 64-byte block, and padMessage appends
 * the end marker and bit length before writing the five state words out big-endian. Bytes are
 * packed little-endian inside each word, so the first sixteen steps byte-swap each word as they
 * consume it. Later steps extend the schedule in place inside the same 16-word ring.
 */
package com.qihoo360.appinfo.crypto;

final class Sha1Digest
{
    private int[] state;
    private byte[] digestBuffer;
    /**
     * Counts message bits, not bytes: each byte adds 8, and padMessage writes this value as the
     * length field.
     */
    private long byteCount;
    /**
     * Position 0..63 within the current 64-byte block.
     */
    private int bufferOffset;
    /**
     * Holds the current block and, during processBlock, the schedule expanded in place; it is not
     * cleared between blocks.
     */
    private int[] words;
    private int[] workState;
    private boolean useRotation;

    public Sha1Digest()
    {
        this.state = new int[5];

        this.useRotation = true;
        this.words = new int[16];
        this.workState = new int[5];

        this.byteCount = 0L;

        this.useRotation = true;

        reset();
    }

    /**
     * Reverses a word's byte order in place, so 0x11223344 becomes 0x44332211. This turns
     * updateByte's little-endian packing into the big-endian word the steps need and leaves the
     * swapped word in the ring for expandSchedule.
     */
    private final int byteSwapWord(int index)
    {
        this.words[index] = (rotateLeft(this.words[index], 24) & ~0xFF00FF | rotateLeft(this.words[index], 8) & 0xFF00FF);

        return this.words[index];
    }

    private final int rotateLeft(int value, int bits)
    {
        return value << bits | value >>> 32 - bits;
    }

    /**
     * Steps 0..15 use the choose function, written (b & (c ^ d)) ^ d, which equals (b & c) | (~b &
     * d). They take message words directly.
     */
    private final void roundZero(int[] vars, int a, int b, int c, int d, int e, int t)
    {
        vars[e] += (vars[b] & (vars[c] ^ vars[d]) ^ vars[d]) + byteSwapWord(t) + 1518500249 + rotateLeft(vars[a], 5);

        vars[b] = rotateLeft(vars[b], 30);
    }

    /**
     * Computes schedule word t inside the 16-slot ring. Slots (t+2), (t+8) and (t+13) mod 16 hold
     * words t-14, t-8 and t-3, and slot t mod 16 still holds t-16. For t = 16 it XORs slots 0, 2,
     * 8 and 13, rotates left by one and overwrites slot 0.
     */
    private final int expandSchedule(int t)
    {
        this.words[(t & 0xF)] ^= this.words[((t + 2 & 0xF))] ^ this.words[((t + 8 & 0xF))] ^ this.words[((t + 13 & 0xF))];

        if (this.useRotation)
            this.words[(t & 0xF)] = rotateLeft(this.words[(t & 0xF)], 1);

        return this.words[(t & 0xF)];
    }

    private final void roundOne(int[] vars, int a, int b, int c, int d, int e, int t)
    {
        vars[e] += (vars[b] & (vars[c] ^ vars[d]) ^ vars[d]) + expandSchedule(t) + 1518500249 + rotateLeft(vars[a], 5);

        vars[b] = rotateLeft(vars[b], 30);
    }

    private final void roundTwo(int[] vars, int a, int b, int c, int d, int e, int t)
    {
        vars[e] += (vars[c] ^ vars[b] ^ vars[d]) + expandSchedule(t) + 1859775393 + rotateLeft(vars[a], 5);

        vars[b] = rotateLeft(vars[b], 30);
    }

    /**
     * Copies the chaining state, runs 80 steps and adds the result back. Instead of shifting a..e
     * after each step, every call names which slot plays which role. The pattern repeats every
     * five steps, and the slot that received a step's sum acts as a in the next.
     */
    private final void processBlock()
    {
        this.workState[0] = this.state[0];
        this.workState[1] = this.state[1];
        this.workState[2] = this.state[2];
        this.workState[3] = this.state[3];
        this.workState[4] = this.state[4];

        roundZero(this.workState, 0, 1, 2, 3, 4, 0);
        roundZero(this.workState, 4, 0, 1, 2, 3, 1);
        roundZero(this.workState, 3, 4, 0, 1, 2, 2);
        roundZero(this.workState, 2, 3, 4, 0, 1, 3);
        roundZero(this.workState, 1, 2, 3, 4, 0, 4);
        roundZero(this.workState, 0, 1, 2, 3, 4, 5);
        roundZero(this.workState, 4, 0, 1, 2, 3, 6);
        roundZero(this.workState, 3, 4, 0, 1, 2, 7);
        roundZero(this.workState, 2, 3, 4, 0, 1, 8);
        roundZero(this.workState, 1, 2, 3, 4, 0, 9);
        roundZero(this.workState, 0, 1, 2, 3, 4, 10);
        roundZero(this.workState, 4, 0, 1, 2, 3, 11);
        roundZero(this.workState, 3, 4, 0, 1, 2, 12);
        roundZero(this.workState, 2, 3, 4, 0, 1, 13);
        roundZero(this.workState, 1, 2, 3, 4, 0, 14);
        roundZero(this.workState, 0, 1, 2, 3, 4, 15);

        // Steps 16..19 keep the choose function but need expanded schedule words.
        roundOne(this.workState, 4, 0, 1, 2, 3, 16);
        roundOne(this.workState, 3, 4, 0, 1, 2, 17);
        roundOne(this.workState, 2, 3, 4, 0, 1, 18);
        roundOne(this.workState, 1, 2, 3, 4, 0, 19);

        roundTwo(this.workState, 0, 1, 2, 3, 4, 20);
        roundTwo(this.workState, 4, 0, 1, 2, 3, 21);
        roundTwo(this.workState, 3, 4, 0, 1, 2, 22);
        roundTwo(this.workState, 2, 3, 4, 0, 1, 23);
        roundTwo(this.workState, 1, 2, 3, 4, 0, 24);
        roundTwo(this.workState, 0, 1, 2, 3, 4, 25);
        roundTwo(this.workState, 4, 0, 1, 2, 3, 26);
        roundTwo(this.workState, 3, 4, 0, 1, 2, 27);
        roundTwo(this.workState, 2, 3, 4, 0, 1, 28);
        roundTwo(this.workState, 1, 2, 3, 4, 0, 29);
        roundTwo(this.workState, 0, 1, 2, 3, 4, 30);
        roundTwo(this.workState, 4, 0, 1, 2, 3, 31);
        roundTwo(this.workState, 3, 4, 0, 1, 2, 32);
        roundTwo(this.workState, 2, 3, 4, 0, 1, 33);
        roundTwo(this.workState, 1, 2, 3, 4, 0, 34);
        roundTwo(this.workState, 0, 1, 2, 3, 4, 35);
        roundTwo(this.workState, 4, 0, 1, 2, 3, 36);
        roundTwo(this.workState, 3, 4, 0, 1, 2, 37);
        roundTwo(this.workState, 2, 3, 4, 0, 1, 38);
        roundTwo(this.workState, 1, 2, 3, 4, 0, 39);

        roundThree(this.workState, 0, 1, 2, 3, 4, 40);
        roundThree(this.workState, 4, 0, 1, 2, 3, 41);
        roundThree(this.workState, 3, 4, 0, 1, 2, 42);
        roundThree(this.workState, 2, 3, 4, 0, 1, 43);
        roundThree(this.workState, 1, 2, 3, 4, 0, 44);
        roundThree(this.workState, 0, 1, 2, 3, 4, 45);
        roundThree(this.workState, 4, 0, 1, 2, 3, 46);
        roundThree(this.workState, 3, 4, 0, 1, 2, 47);
        roundThree(this.workState, 2, 3, 4, 0, 1, 48);
        roundThree(this.workState, 1, 2, 3, 4, 0, 49);
        roundThree(this.workState, 0, 1, 2, 3, 4, 50);
        roundThree(this.workState, 4, 0, 1, 2, 3, 51);
        roundThree(this.workState, 3, 4, 0, 1, 2, 52);
        roundThree(this.workState, 2, 3, 4, 0, 1, 53);
        roundThree(this.workState, 1, 2, 3, 4, 0, 54);
        roundThree(this.workState, 0, 1, 2, 3, 4, 55);
        roundThree(this.workState, 4, 0, 1, 2, 3, 56);
        roundThree(this.workState, 3, 4, 0, 1, 2, 57);
        roundThree(this.workState, 2, 3, 4, 0, 1, 58);
        roundThree(this.workState, 1, 2, 3, 4, 0, 59);

        roundFour(this.workState, 0, 1, 2, 3, 4, 60);
        roundFour(this.workState, 4, 0, 1, 2, 3, 61);
        roundFour(this.workState, 3, 4, 0, 1, 2, 62);
        roundFour(this.workState, 2, 3, 4, 0, 1, 63);
        roundFour(this.workState, 1, 2, 3, 4, 0, 64);
        roundFour(this.workState, 0, 1, 2, 3, 4, 65);
        roundFour(this.workState, 4, 0, 1, 2, 3, 66);
        roundFour(this.workState, 3, 4, 0, 1, 2, 67);
        roundFour(this.workState, 2, 3, 4, 0, 1, 68);
        roundFour(this.workState, 1, 2, 3, 4, 0, 69);
        roundFour(this.workState, 0, 1, 2, 3, 4, 70);
        roundFour(this.workState, 4, 0, 1, 2, 3, 71);
        roundFour(this.workState, 3, 4, 0, 1, 2, 72);
        roundFour(this.workState, 2, 3, 4, 0, 1, 73);
        roundFour(this.workState, 1, 2, 3, 4, 0, 74);
        roundFour(this.workState, 0, 1, 2, 3, 4, 75);
        roundFour(this.workState, 4, 0, 1, 2, 3, 76);
        roundFour(this.workState, 3, 4, 0, 1, 2, 77);
        roundFour(this.workState, 2, 3, 4, 0, 1, 78);
        roundFour(this.workState, 1, 2, 3, 4, 0, 79);

        this.state[0] += this.workState[0];
        this.state[1] += this.workState[1];
        this.state[2] += this.workState[2];
        this.state[3] += this.workState[3];
        this.state[4] += this.workState[4];
    }

    /**
     * Steps 40..59 use the majority function: a bit is set when at least two of b, c and d have
     * it.
     */
    private final void roundThree(int[] vars, int a, int b, int c, int d, int e, int t)
    {
        vars[e] += ((vars[b] & vars[c] | vars[b] & vars[d] | vars[c] & vars[d])
                + expandSchedule(t) - 1894007588 + rotateLeft(vars[a], 5));

        vars[b] = rotateLeft(vars[b], 30);
    }

    /**
     * Same parity function as roundTwo; only the added constant differs.
     */
    private final void roundFour(int[] vars, int a, int b, int c, int d, int e, int t)
    {
        vars[e] += (vars[c] ^ vars[b] ^ vars[d])
                + expandSchedule(t) - 899497514 + rotateLeft(vars[a], 5);

        vars[b] = rotateLeft(vars[b], 30);
    }

    /**
     * Leaves words as they are, because updateByte overwrites each byte before it is used.
     */
    protected final void reset()
    {
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
        this.state[4] = -1009589776;

        this.byteCount = 0L;

        this.digestBuffer = new byte[20];
        this.bufferOffset = 0;
    }

    public final void updateByte(byte value)
    {
        // Byte k of the block goes into word k/4 at bit offset 8*(k mod 4), so offset 5 lands in
        // word 1 at bits 8..15. The old byte is masked out first because words still holds the
        // previous block's schedule.
        int shift = (this.bufferOffset & 0x3) << 3;
        this.byteCount += 8L;
        this.words[this.bufferOffset >> 2] &= ~(255 << shift);
        this.words[this.bufferOffset >> 2] |= ((value & 0xFF) << shift);
        this.bufferOffset += 1;
        if (this.bufferOffset == 64)
        {
            processBlock();
            this.bufferOffset = 0;
        }
    }

    /**
     * padMessage pushes padding through the normal update path and so changes the state.
     * resetAfter true returns the instance to its initial values for a new message.
     */
    public final void copyDigest(boolean resetAfter, byte[] out, int offset)
    {
        padMessage();

        System.arraycopy(this.digestBuffer, 0, out, offset, this.digestBuffer.length);

        if (resetAfter)
            reset();
    }

    public final void updateBytes(byte[] data)
    {
        updateRange(data, 0, data.length);
    }

    public final void updateRange(byte[] data, int offset, int length)
    {
        for (int i = 0; i < length; i++)
            updateByte(data[(offset + i)]);
    }

    public final byte[] finishDigest(boolean resetAfter)
    {
        byte[] result = new byte[20];

        copyDigest(resetAfter, result, 0);

        return result;
    }

    public final byte[] digest()
    {
        return finishDigest(true);
    }

    /**
     * The bit count is captured first, since the padding bytes also add to byteCount. After the
     * 0x80 marker, zeros run until offset 56. After a 60-byte message the marker leaves the offset
     * past 56, so the zeros fill and process that block and continue in a new one. The eight
     * length bytes then end exactly at 64 and trigger the final processBlock.
     */
    protected final void padMessage()
    {
        int i;
        byte[] lengthBytes = new byte[8];

        for (i = 0; i < 8; i++)
            lengthBytes[i] = (byte)(int)(255L & this.byteCount >>> (7 - i << 3));

        updateByte((byte)-128);

        while (this.bufferOffset != 56)
            updateByte((byte)0);

        for (i = 0; i < 8; i++)
            updateByte(lengthBytes[i]);

        // Writes each state word big-endian: byte i is word i/4 shifted right by 24 - 8*(i mod 4).
        for (i = 0; i < 20; i++)
            this.digestBuffer[i] = (byte)(255 & this.state[(i >> 2)] >>> (3 - (i & 0x3) << 3));
    }
}
