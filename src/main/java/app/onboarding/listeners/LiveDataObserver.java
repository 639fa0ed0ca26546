package app.onboarding.listeners;

import androidx.lifecycle.Observer;

/**
 * Observes the cloud sync view model for the connection menu slide: kind 0 its result events,
 * kind 1 its owner (sync status) events.
 */
public final class LiveDataObserver implements Observer {
    /** The ConnectionMenuSlideFragment observing. */
    public final Object fragment;
    public final int kind;

    public LiveDataObserver(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        // Kinds 0/1 (ConnectionMenuSlideFragment:567/568): what the slide does with these events
        // can't be told from it yet, so nothing is done (W4).
    }
}
