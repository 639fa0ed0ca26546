/*
 * Produces hash output one digest-sized block at a time, counter-mode style: each block hashes
 * prefix, a big-endian block number and suffix, in that order. prefix, suffix, counterBytes and
 * counter are public and left unset by the constructor. They must be filled in before nextBlock
 * runs, with counterBytes 1 to 4 bytes long. The result lands in output, which is reused for every
 * block.
 */
package app.crypto2;

import com.google.protobuf.ThrowHelper;

import org.bouncycastle.crypto.Digest;

import java.math.BigInteger;

public final class CounterHmac {
    public static final BigInteger maxInt = BigInteger.valueOf(2147483647L);
    public static final BigInteger two = BigInteger.valueOf(2);
    /**
     * Digest length in bytes, which is also the length of output.
     */
    public final int blockSize;
    public byte[] counterBytes;
    public int counter;
    public int counterOffset;
    public final Digest digest;
    public final byte[] output;
    public byte[] prefix;
    public byte[] suffix;

    public CounterHmac(Digest kDF2BytesGenerator) {
        this.digest = kDF2BytesGenerator;
        int i = kDF2BytesGenerator.getDigestSize();
        this.blockSize = i;
        this.output = new byte[i];
    }

    /** Writes the big-endian block number into the counter, then hashes prefix, counter and suffix into the output. */
    public final void nextBlock() {
        // counter is read as a byte position. Dividing by blockSize gives the zero-based block,
        // and +1 numbers blocks from 1. For example, with a 32-byte digest, counter 70 gives 70/32
        // + 1 = 3.
        int i = (this.counter / this.blockSize) + 1;
        byte[] bArr = this.counterBytes;
        int length = bArr.length;
        byte b = (byte) i;
        // Only the low length bytes of the block number are written, most significant first, so a
        // 1-byte counter writes 0 for block 256.
        if (length == 1) {
            bArr[0] = b;
        } else if (length == 2) {
            bArr[bArr.length - 2] = (byte) (i >>> 8);
            bArr[bArr.length - 1] = b;
        } else if (length == 3) {
            bArr[bArr.length - 3] = (byte) (i >>> 16);
            bArr[bArr.length - 2] = (byte) (i >>> 8);
            bArr[bArr.length - 1] = b;
        } else if (length != 4) {
            ThrowHelper.throwIllegalStateMessage("Unsupported size of counter i");
            return;
        } else {
            // With four bytes, index 0 equals length-4, so the layout is the same big-endian one.
            bArr[0] = (byte) (i >>> 24);
            bArr[bArr.length - 3] = (byte) (i >>> 16);
            bArr[bArr.length - 2] = (byte) (i >>> 8);
            bArr[bArr.length - 1] = b;
        }
        // doFinal writes blockSize bytes into output and resets the digest, ready for the next
        // block.
        byte[] bArr2 = this.prefix;
        Digest hmacDigest = this.digest;
        hmacDigest.update(bArr2, 0, bArr2.length);
        byte[] bArr3 = this.counterBytes;
        hmacDigest.update(bArr3, 0, bArr3.length);
        byte[] bArr4 = this.suffix;
        hmacDigest.update(bArr4, 0, bArr4.length);
        hmacDigest.doFinal(this.output, 0);
    }
}
