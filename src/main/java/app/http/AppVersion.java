package app.http;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;

/**
 * A chunked request body: each write goes out as one chunk, its size in hex, CRLF, the bytes and
 * CRLF; closing writes the empty last chunk and lets the codec read the response headers (state 3).
 */
public final class AppVersion extends RequestBodySink {
    public AppVersion(Http1Codec codec) {
        super(codec);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        checkWrite();
        if (byteCount == 0L) {
            return;
        }
        BufferedSink sink = (BufferedSink) codec.sink;
        sink.writeHexadecimalUnsignedLong(byteCount);
        sink.writeUtf8("\r\n");
        sink.write(source, byteCount);
        sink.writeUtf8("\r\n");
    }

    @Override
    public synchronized void flush() throws IOException {
        if (closed) {
            return;
        }
        ((BufferedSink) codec.sink).flush();
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        ((BufferedSink) codec.sink).writeUtf8("0\r\n\r\n");
        requestBodyComplete();
    }
}
