/*
 * Wraps another stream and caps how many bytes reads and skips can take from it, in one of two
 * modes fixed by the constructor used. In mode 0, limit counts the bytes still allowed and falls
 * with each read or skip; once it reaches zero, reads return -1. In mode 1, limit stays at
 * Integer.MIN_VALUE, meaning no cap, until mark sets it to the read limit. Reads and skips then
 * clamp through clampToLimit and subtract through consumeLimit, and reset lifts the cap again. In
 * mode 0, mark and reset pass straight through without touching limit.
 */
package com.google.protobuf;

import com.bumptech.glide.util.ExceptionPassthroughInputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Mode 0 caps the bytes readable to a fixed limit; mode 1 caps reads to the
 * current mark's read limit.
 */
public final class LimitedInputStream extends FilterInputStream {
    /**
     * Either 0 or 1, set only by the constructor; every overridden method branches on it.
     */
    public final int mode;
    /**
     * Bytes still allowed; in mode 1, Integer.MIN_VALUE stands for the uncapped state.
     */
    public int limit;

    public LimitedInputStream(InputStream in, int limit) {
        super(in);
        mode = 0;
        this.limit = limit;
    }

    public LimitedInputStream(ExceptionPassthroughInputStream in) {
        super(in);
        mode = 1;
        this.limit = Integer.MIN_VALUE;
    }

    /**
     * Returns -1 when the cap is used up, otherwise n cut down to the cap, or n itself when
     * uncapped; with limit 5, an n of 8 gives 5 and an n of 3 gives 3.
     */
    public long clampToLimit(long n) {
        int i = this.limit;
        if (i == 0) {
            return -1;
        } else if (i != Integer.MIN_VALUE && n > i) {
            return (long) i;
        } else {
            return n;
        }
    }

    @Override
    public final int available() throws IOException {
        switch (this.mode) {
            case 0:
                // Never reports more than may still be read; with 100 bytes available and limit 10
                // it returns 10.
                return Math.min(super.available(), this.limit);
            default:
                int i = this.limit;
                if (i == Integer.MIN_VALUE) {
                    return super.available();
                }
                return Math.min(i, super.available());
        }
    }

    /**
     * Subtracts n from the cap; an uncapped stream or an end-of-stream count of -1 leaves it as
     * is. After mark(10) and a 4-byte read, the cap is 6.
     */
    public void consumeLimit(long n) {
        int i = this.limit;
        if (i != Integer.MIN_VALUE && n != -1) {
            this.limit = (int) (((long) i) - n);
        }
    }

    @Override
    public void mark(int readLimit) {
        switch (this.mode) {
            case 1:
                // The mark and the new cap change together under the stream's lock, as reset does.
                synchronized (this) {
                    super.mark(readLimit);
                    this.limit = readLimit;
                }
                return;
            default:
                super.mark(readLimit);
                return;
        }
    }

    @Override
    public final int read() throws IOException {
        switch (this.mode) {
            case 0:
                // Limit spent: report end of stream without touching the wrapped stream.
                if (this.limit <= 0) {
                    return -1;
                }
                int read = super.read();
                // Only a real byte counts against the limit; the -1 at end of stream leaves it
                // alone.
                if (read >= 0) {
                    this.limit--;
                }
                return read;
            default:
                if (clampToLimit(1) == -1) {
                    return -1;
                }
                int result = super.read();
                consumeLimit(1);
                return result;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        switch (this.mode) {
            case 0:
                int remaining = this.limit;
                if (remaining <= 0) {
                    return -1;
                }
                // Asks the wrapped stream for no more than remaining; with limit 3 and length 10
                // it requests 3 bytes.
                int read = super.read(buffer, offset, Math.min(length, remaining));
                if (read >= 0) {
                    this.limit -= read;
                }
                return read;
            default:
                // A -1 from clampToLimit means the cap is spent, which this method reports as end
                // of stream.
                int allowed = (int) clampToLimit((long) length);
                if (allowed == -1) {
                    return -1;
                }
                int count = super.read(buffer, offset, allowed);
                // consumeLimit ignores the -1 the wrapped stream returns at its end, so the cap
                // drops only by bytes actually read.
                consumeLimit((long) count);
                return count;
        }
    }

    @Override
    public void reset() throws IOException {
        switch (this.mode) {
            case 1:
                synchronized (this) {
                    super.reset();
                    // Returning to the mark lifts the cap until the next mark.
                    this.limit = Integer.MIN_VALUE;
                }
                return;
            default:
                super.reset();
                return;
        }
    }

    @Override
    public final long skip(long n) throws IOException {
        switch (this.mode) {
            case 0:
                // Skips at most limit bytes; the skipped count fits in int because it cannot
                // exceed limit.
                int skip = (int) super.skip(Math.min(n, (long) this.limit));
                if (skip >= 0) {
                    this.limit -= skip;
                }
                return (long) skip;
            default:
                long allowed = clampToLimit(n);
                if (allowed == -1) {
                    // A spent cap yields 0, since skip reports a byte count rather than end of
                    // stream.
                    return 0;
                }
                long skipped = super.skip(allowed);
                consumeLimit(skipped);
                return skipped;
        }
    }
}
