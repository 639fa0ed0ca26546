package app.http;

import java.io.IOException;

import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSink;

/**
 * A request body of a declared length: the bytes go out as they are; closing lets the codec read
 * the response headers (state 3).
 */
public final class FixedLengthSink extends RequestBodySink {
    public FixedLengthSink(Http1Codec codec) {
        super(codec);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        checkWrite();
        Util.checkOffsetAndCount(source.size(), 0L, byteCount);
        ((BufferedSink) codec.sink).write(source, byteCount);
    }

    @Override
    public void flush() throws IOException {
        if (closed) {
            return;
        }
        ((BufferedSink) codec.sink).flush();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        requestBodyComplete();
    }
}
