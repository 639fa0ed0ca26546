/*
 * Reads a byte array as a bit stream, most significant bit first, with position as the byte index
 * and bitPosition as the bit offset inside that byte. readBit is the only step that moves the
 * cursor, and the other readers are built on it. readBits, readBits32 and skipBits call
 * requireBits first, so a request that is too long is rejected before any bit is consumed. The
 * three-argument constructor reuses the same two fields as an offset and a byte count for the
 * SmbEncodable size and write methods.
 */
package app.epg3;

import app.smb.SmbEncodable;
import app.support.InlineFormatSupport;
import app.support.SharedHelpers;

public final class BitReader implements SmbEncodable {
    public final byte[] data;
    public int position;
    /**
     * Bits already taken from data[position], 0 to 7, counted from the top bit.
     */
    public int bitPosition;

    public BitReader(byte[] data) {
        this.data = data;
        this.position = 0;
        this.bitPosition = 0;
    }

    public final void requireBits(int numBits) {
        if (numBits < 0) {
            InlineFormatSupport.throwIllegalArgument("numBits must be positive");
            return;
        }
        if (numBits == 0) {
            return;
        }
        // Bits left are the unread whole bytes times 8 minus the bits already taken from the
        // current byte: with 4 bytes, position 1 and bitPosition 3 this is 3*8-3 = 21.
        int remaining = (this.data.length - this.position) * 8 - this.bitPosition;
        if (remaining >= numBits) {
            return;
        }
        InlineFormatSupport.throwIllegalStateMessage(SharedHelpers.appendInt(numBits, "Not enough bits available: requested "));
    }

    /**
     * In slice form bitPosition is the byte count, so size and write together copy the range that
     * starts at the offset.
     */
    @Override
    public final int size() {
        return this.bitPosition;
    }

    @Override
    public final int write(int startIndex, byte[] destination) {
        byte[] source = this.data;
        int currentPosition = this.position;
        int numBytesRead = this.bitPosition;
        System.arraycopy(source, currentPosition, destination, startIndex, numBytesRead);
        return numBytesRead;
    }

    public final boolean readBit() {
        int pos = this.position;
        byte[] bytes = this.data;
        if (pos >= bytes.length) {
            InlineFormatSupport.throwIllegalStateMessage("End of stream reached while reading bit");
            return false;
        }
        byte current = bytes[pos];
        int bitIndex = this.bitPosition;
        // Shifting by 7 - bitIndex takes bits from the top down: bitIndex 0 gives the highest bit
        // of the byte and bitIndex 7 the lowest.
        int bit = (current >> (7 - bitIndex)) & 1;
        int newBitPos = bitIndex + 1;
        this.bitPosition = newBitPos;
        if (newBitPos == 8) {
            this.bitPosition = 0;
            this.position = pos + 1;
        }
        return bit == 1;
    }

    public final int readBits(int numBits) {
        if (numBits == 0) {
            return 0;
        }
        if (numBits < 0 || numBits > 32) {
            InlineFormatSupport.throwIllegalArgument(SharedHelpers.appendInt(numBits, "Invalid number of bits to read: "));
            return 0;
        }
        // Checked up front so a request that is too long fails without moving the cursor part of
        // the way.
        requireBits(numBits);
        int result = 0;
        for (int i = 0; i < numBits; i++) {
            result <<= 1;
            if (readBit()) {
                result |= 1;
            }
        }
        return result;
    }

    /**
     * Returns a long so all 32 bits stay unsigned: 32 one bits give 4294967295 here, where
     * readBits(32) gives -1.
     */
    public final long readBits32() {
        requireBits(32);
        long result = 0;
        for (int i = 0; i < 32; i++) {
            result <<= 1;
            if (readBit()) {
                result |= 1L;
            }
        }
        return result;
    }

    public final int readSignedExpGolomb() {
        int unsignedValue = readUnsignedExpGolomb();
        // Maps the unsigned code to alternating signs: 0 gives 0, 1 gives +1, 2 gives -1, 3 gives
        // +2 and 4 gives -2.
        int result = (unsignedValue + 1) >> 1;
        if ((unsignedValue & 1) == 0) {
            return -result;
        }
        return result;
    }

    public final int readUnsignedExpGolomb() {
        int leadingZeros = 0;
        while (this.position < this.data.length) {
            if (readBit()) {
                // A run of n zeros and then a 1 means 2^n - 1 plus the next n bits read as a
                // number: the bits 00101 give 3 + 1 = 4, and a lone 1 gives 0.
                int base = (1 << leadingZeros) - 1;
                if (leadingZeros > 0) {
                    requireBits(leadingZeros);
                    return base + readBits(leadingZeros);
                }
                return base;
            }
            leadingZeros++;
            // Stopping at 32 zeros keeps the 1 << leadingZeros shift and the readBits call within
            // int width.
            if (leadingZeros == 32) {
                InlineFormatSupport.throwIllegalStateMessage("Exp-Golomb code too large");
                return 0;
            }
        }
        InlineFormatSupport.throwIllegalStateMessage("End of stream reached while reading Exp-Golomb code");
        return 0;
    }

    public final void skipBits(int numBits) {
        if (numBits == 0) {
            return;
        }
        requireBits(numBits);
        for (int i = 0; i < numBits; i++) {
            readBit();
        }
    }

    // Slice form: position holds the start offset and bitPosition the byte count.
    public BitReader(byte[] data, int offset, int length) {
        this.data = data;
        this.position = offset;
        this.bitPosition = length;
    }
}
