package app.ui.state;

/**
 * Receives progress counts; shouldContinue lets the listener stop further work.
 */
public interface ProgressListener {
    void onProgress(int current, int total);

    boolean shouldContinue(long checksum);
}
