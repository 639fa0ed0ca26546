/*
 * Mutable holder for an attempt count, an attempt limit and a running flag.
 */
package app.epg3;

public final class DownloadState {
    public int attempts;
    public int maxAttempts;
    public boolean running;

    public DownloadState() { }
}
