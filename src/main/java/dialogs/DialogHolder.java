package dialogs;

/** Holds the fragment a posted dialog update is meant for; IntArgUiActionTask kinds 5 and 9 read it. */
public final class DialogHolder {
    public final Object owner;

    public DialogHolder(Object owner) {
        this.owner = owner;
    }
}
