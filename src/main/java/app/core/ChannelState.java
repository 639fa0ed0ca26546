package app.core;

/**
 * One pending message of ActivityMessageQueue: the entry pendingMessages holds for an activity,
 * which PlaybackStepTask's steps, WatchHistorySync's gate callbacks and the warning dialog's
 * Continue click read and update (the compound updates run under pendingMessages' lock).
 */
public final class ChannelState {
    /** The text shown by AppUtils.showPremiumGate / showPremiumOverlay. */
    public final String key;
    /** The caller's icon (enqueue's third argument). */
    public final int iconResId;
    /** The warning dialog's message. */
    public final int messageResId;
    /** 2 shows the gate, any other value the overlay (enqueue's fifth argument). */
    public final int mode;
    /** Answers whether the warning dialog may be skipped, and records "don't show again". */
    public final TransferCallback callback;
    public final Runnable primaryAction;
    public final Runnable fallbackAction;
    /** The warning dialog's tag (DialogConfig.tag); none is set here. */
    public String dialogTag;
    /** When step 0 showed the gate or overlay (SystemClock.elapsedRealtime()). */
    public long shownAt;
    /** Set once dispatchPending has run for this state. */
    public boolean handled;
    /** Set once the gate's cancel path has posted step 6. */
    public boolean dispatched;
    public boolean cancelled;
    /** Set once step 6 runs (the gate closed or passed): step 1 stops polling. */
    public boolean finished;
    /** Set by the warning dialog's Continue click; step 5 passes it on. */
    public boolean accepted;

    public ChannelState(String key, int iconResId, int messageResId, int mode, TransferCallback callback, Runnable primaryAction, Runnable fallbackAction) {
        this.key = key;
        this.iconResId = iconResId;
        this.messageResId = messageResId;
        this.mode = mode;
        this.callback = callback;
        this.primaryAction = primaryAction;
        this.fallbackAction = fallbackAction;
    }
}
