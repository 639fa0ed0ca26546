package app.core;

/** Listener told once a call has completed. */
public interface CallListener {
    void onComplete();
}
