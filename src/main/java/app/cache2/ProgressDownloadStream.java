/*
 * Wraps a download stream so that every byte read is also written to an output file. Each read
 * checks for cancellation before and after reading, and the downloaded size is reported in whole
 * megabytes no more often than every 600 ms. skip goes through read, so skipped bytes are written
 * and counted too. mark does nothing and reset always throws.
 */
package app.cache2;

import com.albevo.wavetvplayer.R;

import app.ui.state.ProgressListener;

import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/** FilterInputStream that copies the bytes it reads into an output file while
 *  reporting the downloaded size at most every 600 ms. */
public final class ProgressDownloadStream extends FilterInputStream {
    public final FileOutputStream output;
    public final ProgressReporter reporter;
    public final ProgressListener checker;
    public final int progressId;
    public final long playlistId;
    public final ChannelLoader owner;
    /**
     * Running total of the bytes written to output, which is what each progress report converts.
     */
    public long bytesRead;
    /**
     * Set when the stream is built, so the first report comes only after more than 600 ms have
     * passed since then.
     */
    public long lastReportTime = System.currentTimeMillis();

    public ProgressDownloadStream(ChannelLoader loader, InputStream in, FileOutputStream out,
            int progressId, long playlistId, ProgressReporter reporter, ProgressListener checker) {
        super(in);
        this.owner = loader;
        this.output = out;
        this.progressId = progressId;
        this.playlistId = playlistId;
        this.reporter = reporter;
        this.checker = checker;
    }

    /**
     * Converts by integer division, so 5,500,000 bytes are reported as 5.
     */
    public void reportProgress(int amount) {
        bytesRead += amount;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastReportTime > 600) {
            lastReportTime = currentTime;
            String message = owner.context.getString(R.string.update_epg_download_progress,
                    (int) (bytesRead / (1024 * 1024)));
            reporter.reportProgress(progressId, message);
        }
    }

    /**
     * Throws when the thread is interrupted, when reporter.isActive() returns false, or when
     * the listener stops this playlist. The interrupt flag is left set.
     */
    public void ensureNotCancelled() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()
                || !reporter.isActive()
                || !checker.shouldContinue(playlistId)) {
            throw new InterruptedIOException();
        }
    }

    @Override
    public int read() throws IOException {
        // The second check after the read stops bytes that arrive after cancellation from being
        // written.
        ensureNotCancelled();
        int b = super.read();
        if (b >= 0) {
            ensureNotCancelled();
            output.write(b);
            reportProgress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        ensureNotCancelled();
        int read = super.read(buffer, offset, length);
        if (read > 0) {
            ensureNotCancelled();
            output.write(buffer, offset, read);
            reportProgress(read);
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        // Zero or a negative n skips nothing. Otherwise it reads in chunks of at most 8192 bytes
        // until n bytes are consumed or the stream ends, and returns the count actually consumed.
        if (n <= 0) return 0;
        byte[] scratch = new byte[(int) Math.min(8192, n)];
        long remaining = n;
        while (remaining > 0) {
            int read = read(scratch, 0, (int) Math.min(scratch.length, remaining));
            if (read <= 0) break;
            remaining -= read;
        }
        return n - remaining;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readLimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException();
    }
}
