/*
 * Buffers recording bytes in memory and writes them to an SMB file in blocks of up to 256 KiB,
 * reopening the file and resuming after a lost stream. write fills the buffer and calls
 * flushBuffer when it is full. flushBuffer either writes the block or, when the previous stream
 * was dropped, reopens the file and uses its length to skip bytes that already arrived.
 * remoteLength tracks how many bytes the file is known to hold. The write, flush and close methods
 * hold the instance lock while they use the shared buffer and streams.
 */
package app.recording;

import java.io.IOException;
import java.io.OutputStream;

import org.codelibs.jcifs.smb.impl.SmbFile;
import org.codelibs.jcifs.smb.impl.SmbFileOutputStream;
import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;

public final class RecordingOutputStream extends OutputStream {
    /**
     * Invoked for the first open and again on each reopen; the length check in flushBuffer assumes
     * every call yields the same remote path.
     */
    public final Function0 fileFactory;
    public final byte[] buffer = new byte[262144];
    /**
     * Count of valid bytes at the start of buffer, from 0 up to buffer.length.
     */
    public int bufferedCount;
    public SmbFile file;
    public boolean closed;
    /**
     * Null after closeStreams; flushBuffer treats a null writer as a lost stream and reopens
     * before writing.
     */
    public SmbFileOutputStream writer;
    /**
     * Bytes the remote file is known to contain: its length at open plus every block written
     * since.
     */
    public long remoteLength;

    public RecordingOutputStream(boolean allowExistingFile, Function0 fileFactory) throws IOException {
        this.fileFactory = fileFactory;
        SmbFile file = (SmbFile) fileFactory.invoke();
        try {
            long length = remoteLength = file.length();
            // With allowExistingFile false, any existing content fails the open; with true,
            // writing continues after the current length.
            if (!allowExistingFile && length != 0L) {
                throw new IOException("Recording destination is not empty");
            }
            writer = file.openOutputStream(true, 6, 2, 1);
            this.file = file;
        } catch (Exception exception) {
            try {
                file.close();
            } catch (Throwable closeFailure) {
                exception.addSuppressed(closeFailure);
            }
            throw exception;
        }
    }

    public final void flushBuffer() throws IOException {
        if (bufferedCount == 0) {
            return;
        }
        SmbFileOutputStream writer = this.writer;
        if (writer == null) {
            SmbFile file = (SmbFile) fileFactory.invoke();
            try {
                long newLength = file.length();
                // A partial write before the failure can leave the file longer than remoteLength,
                // and that growth has to fit within the buffered bytes. Example: remoteLength
                // 1000, bufferedCount 300 and a new length of 1100 give written 100, so bytes
                // 100..299 move to the front, bufferedCount becomes 200 and remoteLength becomes
                // 1100.
                long written = newLength - remoteLength;
                // A shrunk file, or growth beyond what was pending, means the file changed in a
                // way this stream did not cause, so resuming is refused.
                if (written < 0 || written > bufferedCount) {
                    throw new IOException("Recording file changed outside the pending write");
                }
                SmbFileOutputStream reopened = file.openOutputStream(true, 6, 2, 1);
                // Drop the bytes that already reached the file before the stream was lost.
                int skipped = (int) written;
                ArraysKt.copyInto(buffer, buffer, 0, skipped, bufferedCount);
                bufferedCount -= skipped;
                remoteLength = newLength;
                this.file = file;
                this.writer = reopened;
            } catch (Exception exception) {
                try {
                    file.close();
                } catch (Throwable closeFailure) {
                    exception.addSuppressed(closeFailure);
                }
                throw exception;
            }
        }
        int count = bufferedCount;
        // Zero here when the reopen found every pending byte already on the server.
        if (count == 0) {
            return;
        }
        try {
            SmbFileOutputStream current = this.writer;
            current.getClass();
            // remoteLength and bufferedCount change only after writeDirect returns, so a failed
            // write leaves the whole block buffered for the next attempt.
            current.writeDirect(buffer, 0, count, 0);
            remoteLength += bufferedCount;
            bufferedCount = 0;
        } catch (IOException exception) {
            try {
                // Closing here sets writer to null, so the next flush or write takes the reopen
                // path instead of reusing the broken stream.
                closeStreams();
            } catch (Throwable closeFailure) {
                exception.addSuppressed(closeFailure);
            }
            throw exception;
        }
    }

    @Override // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    public final synchronized void close() {
        try {
            // Repeated close calls return at once.
            if (closed) {
                return;
            }
            Exception failure;
            try {
                flushBuffer();
            } catch (Exception flushFailure) {
                // closed is set before rethrowing, so a failed close still leaves the stream
                // closed and later writes fail with the closed error; a close error becomes
                // suppressed on the flush error.
                closed = true;
                try {
                    closeStreams();
                } catch (Exception closeFailure) {
                    ExceptionsKt.addSuppressed(flushFailure, closeFailure);
                }
                throw flushFailure;
            } catch (Throwable flushFailure) {
                closed = true;
                try {
                    closeStreams();
                } catch (Exception ignored) {
                }
                throw flushFailure;
            }
            closed = true;
            try {
                closeStreams();
                failure = null;
            } catch (Exception closeFailure) {
                failure = closeFailure;
            }
            if (failure != null) {
                throw failure;
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets a checked IOException leave close(), which declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Detaches writer and file before closing them, so even a failed close leaves the object
     * holding no streams; the writer is closed first, then the file.
     */
    public final void closeStreams() {
        try {
            SmbFileOutputStream oldWriter = this.writer;
            SmbFile oldFile = this.file;
            this.writer = null;
            this.file = null;
            if (oldWriter != null) {
                try {
                    oldWriter.close();
                } catch (Exception writerFailure) {
                    // The file is still closed when the writer fails, and the file's error is
                    // attached to the writer's.
                    if (oldFile != null) {
                        try {
                            oldFile.close();
                        } catch (Exception fileFailure) {
                            ExceptionsKt.addSuppressed(writerFailure, fileFailure);
                        }
                    }
                    throw writerFailure;
                } catch (Throwable writerFailure) {
                    if (oldFile != null) {
                        try {
                            oldFile.close();
                        } catch (Exception ignored) {
                        }
                    }
                    throw writerFailure;
                }
            }
            Exception failure = null;
            if (oldFile != null) {
                try {
                    oldFile.close();
                } catch (Exception fileFailure) {
                    failure = fileFailure;
                }
            }
            if (failure != null) {
                throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public final synchronized void flush() throws IOException {
        // Flushing after close is an error rather than a no-op.
        if (closed) {
            throw new IOException("Recording output is closed");
        }
        flushBuffer();
    }

    @Override // java.io.OutputStream
    public final synchronized void write(byte[] data, int offset, int length) throws IOException {
        data.getClass();
        if (closed) {
            throw new IOException("Recording output is closed");
        }
        // Written as offset > data.length - length so a huge length cannot overflow; offset 10
        // with length Integer.MAX_VALUE is rejected instead of wrapping negative.
        if (offset < 0 || length < 0 || offset > data.length - length) {
            throw new IndexOutOfBoundsException();
        }
        while (length > 0) {
            // A null writer also triggers flushBuffer, which reopens only when bytes are pending;
            // with an empty buffer it returns and the bytes collect until the next flush.
            if (writer == null || bufferedCount == buffer.length) {
                flushBuffer();
            }
            // Copies as much as fits: with 262000 bytes buffered and 500 to write, 144 go in now
            // and the other 356 after the full buffer is flushed.
            int min = Math.min(length, buffer.length - bufferedCount);
            ArraysKt.copyInto(data, buffer, bufferedCount, offset, offset + min);
            bufferedCount += min;
            offset += min;
            length -= min;
        }
    }

    @Override // java.io.OutputStream
    public final synchronized void write(int value) throws IOException {
        if (closed) {
            throw new IOException("Recording output is closed");
        }
        if (writer == null || bufferedCount == buffer.length) {
            flushBuffer();
        }
        byte[] target = buffer;
        int index = bufferedCount;
        bufferedCount = index + 1;
        // Only the low 8 bits of value are stored, as OutputStream.write(int) specifies.
        target[index] = (byte) value;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
