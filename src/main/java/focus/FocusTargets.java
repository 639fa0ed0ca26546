package focus;

/** The two views a focus search chooses between: the anchor view and the container it leads into. */
public final class FocusTargets {
    public final Object anchor;
    public final Object container;

    public FocusTargets(Object anchor, Object container) {
        this.anchor = anchor;
        this.container = container;
    }
}
