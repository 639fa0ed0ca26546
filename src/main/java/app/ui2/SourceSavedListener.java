package app.ui2;

/**
 * The host that EditEpgSourceDialogFragment reports a saved source to. Declares no members: the
 * save path (SaveSourceClickListener) casts the listener to EpgSourcesAdvancedActivity and works
 * on it directly.
 */
public interface SourceSavedListener {
}
