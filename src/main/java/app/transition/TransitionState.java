package app.transition;

/**
 * State of the details screen's enter transition; focus moves are held back while it runs.
 */
public final class TransitionState {
    public boolean running;
}
