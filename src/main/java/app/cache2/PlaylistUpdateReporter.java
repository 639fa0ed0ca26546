/*
 * Callbacks for update progress, per-item counts and completion, plus a check for whether the
 * update should continue.
 */
package app.cache2;

public interface PlaylistUpdateReporter {
    void onStatus(int progress, String message);

    boolean isActive();

    default void onItem(String type, int current, int total, String message, int progress) {}

    void onFinished(String type, boolean done);
}
