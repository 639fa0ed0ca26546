package app.core;

/** An app that can pick a document or folder: its package, its label and the intent that opens its picker. */
public final class PickerOption {
    public final String packageName;
    public final CharSequence label;
    public final IntentResult target;
    public final boolean exported;

    public PickerOption(String packageName, CharSequence label, IntentResult target, boolean exported) {
        this.packageName = packageName;
        this.label = label;
        this.target = target;
        this.exported = exported;
    }
}
