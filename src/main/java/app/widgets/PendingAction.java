package app.widgets;

/**
 * An action held back until the user confirms it: a dialog button or a gated click runs it.
 */
public interface PendingAction extends Runnable {
}
