package streaming;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.spec.GCMParameterSpec;

/**
 * Settings of an AES-GCM streaming encryption whose per-stream key is derived with HKDF: the key
 * material, the HKDF MAC algorithm and the key size in bytes. The stream header is one length
 * byte, a salt of keySize bytes and a 7-byte nonce prefix.
 */
public final class StreamingConfig {
    public static final int NONCE_PREFIX_SIZE = 7;
    public static final int NONCE_SIZE = 12;
    public static final int TAG_SIZE = 16;

    public final byte[] keyMaterial;
    public final String hkdfAlgorithm;
    public final int keySize;

    public StreamingConfig(byte[] keyMaterial, String hkdfAlgorithm, int keySize) {
        this.keyMaterial = keyMaterial;
        this.hkdfAlgorithm = hkdfAlgorithm;
        this.keySize = keySize;
    }

    public int headerLength() {
        return 1 + keySize + NONCE_PREFIX_SIZE;
    }

    /**
     * The GCM parameters of one segment: the nonce is the stream's prefix, the segment number as
     * a 4-byte big-endian unsigned int and a last-segment flag byte. A segment number outside
     * 0..2^32-1 is refused, since the nonce would repeat.
     */
    public static GCMParameterSpec nonceFor(byte[] prefix, long segmentNumber, boolean last) throws InvalidAlgorithmParameterException {
        if (segmentNumber < 0L || segmentNumber > 0xFFFFFFFFL) {
            throw new InvalidAlgorithmParameterException("segment number out of range: " + segmentNumber);
        }
        ByteBuffer nonce = ByteBuffer.allocate(NONCE_SIZE);
        nonce.order(ByteOrder.BIG_ENDIAN);
        nonce.put(prefix);
        nonce.putInt((int) segmentNumber);
        nonce.put((byte) (last ? 1 : 0));
        return new GCMParameterSpec(8 * TAG_SIZE, nonce.array());
    }
}
