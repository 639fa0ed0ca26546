package app.core;

import activity.windowtracker.BackupParserFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and reports progress. Every read first checks for cancellation through
 * checkNotRunning.
 */
public final class ProgressInputStream extends FilterInputStream {
    public long bytesRead;
    public long lastReportedBytes;
    public int priority;
    public final long totalLength;
    public final PlaybackListener listener;
    public final BackupParserFactory cancellation;

    public ProgressInputStream(InputStream inputStream, long j, PlaybackListener playbackListener, BackupParserFactory backupParserFactory) {
        super(inputStream);
        this.priority = 5;
        this.totalLength = j;
        this.listener = playbackListener;
        this.cancellation = backupParserFactory;
    }

    /**
     * A negative argument marks the end of the stream.
     */
    public final void onBytesRead(int i) {
        if (i > 0) {
            this.bytesRead += i;
        }
        PlaybackListener playbackListener = this.listener;
        if (playbackListener != null) {
            boolean z = i < 0;
            // Report at end of stream or after every 512 KiB; the value grows from 5 up to 68 at the end
            if (z || this.bytesRead - this.lastReportedBytes >= 524288) {
                this.lastReportedBytes = this.bytesRead;
                int i2;
                if (z) {
                    i2 = 68;
                } else {
                    long j = this.totalLength;
                    if (j > 0) {
                        // Example: 3 MiB read of 12 MiB gives 3*63/12 = 15, plus 5 = 20. With an
                        // unknown length, each report adds 1, up to 65.
                        i2 = ((int) Math.min(63L, (this.bytesRead * 63) / j)) + 5;
                    } else {
                        i2 = Math.min(65, this.priority + 1);
                    }
                }
                // Only increases are reported, so the value never goes backwards.
                if (i2 > this.priority) {
                    this.priority = i2;
                    StringUtils.reportProgress(playbackListener, 2, i2, true);
                }
            }
        }
    }

    @Override
    public final int read() throws IOException {
        this.cancellation.checkNotRunning();
        int read = super.read();
        // A single-byte read counts as 1 byte, or as end of stream.
        onBytesRead(read < 0 ? -1 : 1);
        return read;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        this.cancellation.checkNotRunning();
        int read = super.read(bArr, i, i2);
        onBytesRead(read);
        return read;
    }
}
