/*
 * Wraps an input stream for a restore-style copy. Before each read it calls the cancellation
 * object's check, then counts the bytes read. Progress goes to the listener as stage 2, rising
 * from 5 toward 65 at roughly 512 KiB steps and reaching 68 at end of stream. Only increasing
 * values are reported. Skipped bytes are not counted.
 */
package app.core;

import activity.windowtracker.BackupParserFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends FilterInputStream {
    public long bytesRead;
    public long lastReportedBytes;
    /**
     * Holds the last progress value reported, starting at 5. Later reports must exceed it.
     */
    public int priority;
    public final long totalLength;
    public final PlaybackListener listener;
    public final BackupParserFactory cancellation;

    public ProgressInputStream(InputStream inputStream, long totalLength, PlaybackListener playbackListener, BackupParserFactory backupParserFactory) {
        super(inputStream);
        this.priority = 5;
        this.totalLength = totalLength;
        this.listener = playbackListener;
        this.cancellation = backupParserFactory;
    }

    /**
     * A negative count marks end of stream. It adds nothing to bytesRead but forces the final
     * report of 68.
     */
    public final void onBytesRead(int count) {
        if (count > 0) {
            this.bytesRead += count;
        }
        PlaybackListener playbackListener = this.listener;
        if (playbackListener != null) {
            boolean endOfStream = count < 0;
            // Report at end of stream or after every 512 KiB; the value grows from 5 up to 68 at the end
            if (endOfStream || this.bytesRead - this.lastReportedBytes >= 524288) {
                this.lastReportedBytes = this.bytesRead;
                int progress;
                if (endOfStream) {
                    progress = 68;
                } else {
                    long total = this.totalLength;
                    if (total > 0) {
                        // Example: a 10 MiB total with 5 MiB read gives 5*63/10 = 31, plus 5,
                        // which is 36. The 63 cap keeps the value at 68 or below even if more than
                        // the total arrives.
                        progress = ((int) Math.min(63L, (this.bytesRead * 63) / total)) + 5;
                    } else {
                        // With an unknown length, each report just steps up by one, stopping at
                        // 65.
                        progress = Math.min(65, this.priority + 1);
                    }
                }
                if (progress > this.priority) {
                    this.priority = progress;
                    StringUtils.reportProgress(playbackListener, 2, progress, true);
                }
            }
        }
    }

    @Override
    public final int read() throws IOException {
        this.cancellation.checkNotRunning();
        int read = super.read();
        // A single-byte read counts as one byte, or as end of stream.
        onBytesRead(read < 0 ? -1 : 1);
        return read;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // FilterInputStream's read(byte[]) routes through this method, so array reads are checked
        // and counted once.
        this.cancellation.checkNotRunning();
        int read = super.read(buffer, offset, length);
        onBytesRead(read);
        return read;
    }
}
