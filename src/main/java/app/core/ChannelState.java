package app.core;

/**
 * One pending message of ActivityMessageQueue: the entry pendingMessages holds for an activity,
 * which PlaybackStepTask's steps, WatchHistorySync's gate callbacks and the warning dialog's
 * Continue click read and update (the compound updates run under pendingMessages' lock).
 */
public final class ChannelState {
    /** The text shown by AppUtils.showPremiumGate / showPremiumOverlay. */
    public final String key;
    /** 2 shows the gate, any other value the overlay. */
    public final int mode;
    /** The warning dialog's message. */
    public final int messageResId;
    public final int duration;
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
    public boolean finished;
    /** Set by the warning dialog's Continue click; step 5 passes it on. */
    public boolean accepted;

    public ChannelState(String key, int mode, int messageResId, int duration, TransferCallback callback, Runnable primaryAction, Runnable fallbackAction) {
        this.key = key;
        this.mode = mode;
        this.messageResId = messageResId;
        this.duration = duration;
        this.callback = callback;
        this.primaryAction = primaryAction;
        this.fallbackAction = fallbackAction;
    }
}
