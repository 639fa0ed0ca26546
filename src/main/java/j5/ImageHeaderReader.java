package j5;

import java.io.IOException;

/** Byte source that the image header parser reads from (ChannelBridge over an InputStream). */
public interface ImageHeaderReader {
    /** Two bytes as a big-endian unsigned 16-bit value. */
    int getUInt16() throws IOException;

    /** Reads up to length bytes into bytes; returns how many were read. */
    int read(int length, byte[] bytes) throws IOException;

    /** One byte as an unsigned value. */
    short getUInt8() throws IOException;

    /** Skips up to total bytes; returns how many were skipped. */
    long skip(long total) throws IOException;
}
