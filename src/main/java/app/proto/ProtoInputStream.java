/*
 * InputStream over one protobuf message that serializes lazily. While message is set, available
 * reports its serialized size. The first read either writes the whole message into a large enough
 * caller buffer or copies it into byteStream and continues from there. After any read, at most one
 * of the two is non-null. Once both are null, the stream is at its end.
 */
package app.proto;

import io.grpc.KnownLength;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.ThrowHelper;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProtoInputStream extends InputStream implements KnownLength {
    public MessageLite message;
    public final Parser<?> schema;
    public ByteArrayInputStream byteStream;

    public ProtoInputStream(final MessageLite message, final Parser<?> schema) {
        super();

        this.message = message;
        this.schema = schema;
    }

    @Override
    public final int available() {
        MessageLite current = this.message;
        if (current != null) {
            return current.getSerializedSize();
        }
        ByteArrayInputStream stream = this.byteStream;
        if (stream != null) {
            return stream.available();
        }
        return 0;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        MessageLite current = this.message;
        if (current != null) {
            int size = current.getSerializedSize();
            // An empty message ends the stream at once, with nothing written.
            if (size == 0) {
                this.message = null;
                this.byteStream = null;
                return -1;
            }
            if (len >= size) {
                // the whole message fits, so serialize it straight into the caller's buffer
                CodedOutputStream output = CodedOutputStream.newInstance(b, off, size);
                // The CodedOutputStream covers exactly the size bytes starting at off in the
                // caller's array.
                this.message.writeTo(output);
                // Only when output.spaceLeft() is zero is the message released and its size returned;
                // otherwise 0 is returned and the message is kept.
                if (output.spaceLeft() == 0) {
                    this.message = null;
                    this.byteStream = null;
                    return size;
                }
                ThrowHelper.throwIllegalStateMessage("Did not write as much data as expected.");
                return 0;
            }
            // When the buffer is too small, the message is serialized to an array once and this
            // and later reads are served from it. Example: size 100 and len 10 return 10 bytes now
            // and leave 90 in byteStream.
            this.byteStream = new ByteArrayInputStream(this.message.toByteArray());
            this.message = null;
        }

        ByteArrayInputStream stream = this.byteStream;
        if (stream != null) {
            return stream.read(b, off, len);
        }

        // No message and no byte copy left: end of stream.
        return -1;
    }

    @Override
    public final int read() {
        if (this.message != null) {
            // Single-byte reads never write in place. They always switch to the byte-array copy.
            this.byteStream = new ByteArrayInputStream(this.message.toByteArray());
            this.message = null;
        }

        ByteArrayInputStream stream = this.byteStream;
        if (stream != null) {
            return stream.read();
        }

        return -1;
    }
}
