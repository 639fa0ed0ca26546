package app.ui2;

/**
 * What AppUtils2.createConfirmationDialog shows and runs. A null or empty text hides its view
 * (the positive button falls back to "OK"); a null iconRes hides the icon.
 */
public final class DialogConfig {
    public final int kind;

    public Integer iconRes;
    public String title;
    public String message;
    /** Shown as a checkbox above the buttons when not empty; it starts unchecked. */
    public String checkboxText;
    public String positiveText;
    public String negativeText;
    /** Tag of the caller's "don't show again" state; set with the checkbox. */
    public String tag;
    public boolean cancelable;
    /** The surface spans the window width. */
    public boolean fullWidth;
    /** On show, the window is widened and centred. */
    public boolean enabled;

    /**
     * The checkbox owner (an app.epg3.CallbackDispatcher of a ChannelState and its Activity):
     * a positive click marks the state pending and saves it when the box is checked.
     */
    public Object callback;
    /** Runs after the dialog is dismissed by the positive button. */
    public Runnable positiveAction;
    /** Runs after the dialog is dismissed by the negative button. */
    public Runnable negativeAction;
    /** Runs when the dialog is cancelled (back key or outside touch). */
    public Runnable onCancelAction;
    /** Runs whenever the dialog is dismissed, whichever way. */
    public Runnable onDismiss;

    public DialogConfig(int kind) {
        this.kind = kind;
    }
}
