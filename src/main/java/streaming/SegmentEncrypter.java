package streaming;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Encrypts one stream segment by segment: the header goes first, then each segment, and the last
 * one through {@link #encryptFinalSegment}, so it can't pass as an ordinary segment.
 */
public interface SegmentEncrypter {
    ByteBuffer getHeader();

    /** Encrypts firstPart followed by secondPart (which may be empty) as one segment into output. */
    void encryptSegment(ByteBuffer firstPart, ByteBuffer secondPart, ByteBuffer output) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException;

    void encryptFinalSegment(ByteBuffer input, ByteBuffer output) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException;
}
