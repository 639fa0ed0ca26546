package decoding;

import java.nio.ByteBuffer;

/** A header parser kept in a pool; recycling drops its data and the header it read. */
public class PooledDecoder {
    public ByteBuffer data;
    public Object header;
}
