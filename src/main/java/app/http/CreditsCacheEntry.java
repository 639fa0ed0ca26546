/*
 * Streams a chunked response body from the codec's source. Each read first parses a new chunk-size
 * line when the current chunk is used up, then reads no more than that chunk's remainder through
 * the shared base read. The zero-size chunk parses the trailers, hands them to the cookie jar and
 * completes the body, and close skips any chunks not yet read.
 */
package app.http;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;
import okio.BufferedSource;

/**
 * A chunked response body (Transfer-Encoding: chunked): each chunk starts with its size in hex; a
 * chunk of size 0 ends the body, and the trailers after it go to the codec and the client's cookie
 * jar.
 */
public final class CreditsCacheEntry extends ResponseBodySource {
    /**
     * Marks that no size line has been read yet, so the first size line is not preceded by the
     * previous chunk's CRLF.
     */
    private static final long NO_CHUNK_YET = -1L;

    private final HttpUrl url;
    private long bytesRemainingInChunk = NO_CHUNK_YET;
    private boolean hasMoreChunks = true;

    public CreditsCacheEntry(Http1Codec codec, HttpUrl url) {
        super(codec);
        this.url = url;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        checkRead(byteCount);
        if (!hasMoreChunks) {
            return -1L;
        }
        if (bytesRemainingInChunk == 0L || bytesRemainingInChunk == NO_CHUNK_YET) {
            readChunkSize();
            if (!hasMoreChunks) {
                return -1L;
            }
        }
        // Capped at the chunk's remainder so data never runs into the next size line: a request
        // for 8192 with 26 bytes left reads at most 26.
        long read = super.read(sink, Math.min(byteCount, bytesRemainingInChunk));
        if (read == -1L) {
            throw unexpectedEnd();
        }
        bytesRemainingInChunk -= read;
        return read;
    }

    private void readChunkSize() throws IOException {
        BufferedSource source = (BufferedSource) codec.source;
        // The CRLF that closes the previous chunk's data.
        if (bytesRemainingInChunk != NO_CHUNK_YET) {
            source.readUtf8LineStrict();
        }
        try {
            bytesRemainingInChunk = source.readHexadecimalUnsignedLong();
            String extensions = source.readUtf8LineStrict().trim();
            // Extensions after a semicolon are accepted and ignored; anything else after the size
            // is a protocol error.
            if (bytesRemainingInChunk < 0L || (extensions.length() > 0 && !extensions.startsWith(";"))) {
                throw new ProtocolException("expected chunk size and optional extensions but was \""
                        + bytesRemainingInChunk + extensions + "\"");
            }
        } catch (NumberFormatException e) {
            throw new ProtocolException(e.getMessage());
        }
        if (bytesRemainingInChunk == 0L) {
            hasMoreChunks = false;
            // Trailers go through the codec's headers reader, so they count against whatever its
            // 256 KiB limit has left after the headers.
            codec.trailers = ((BitrateSample) codec.headersReader).readHeaders();
            HttpHeaders.receiveHeaders(((OkHttpClient) codec.client).cookieJar(), url, codec.trailers);
            responseBodyComplete();
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (hasMoreChunks) {
            discardRest();
        }
        closed = true;
    }
}
