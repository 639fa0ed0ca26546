package focus;

/** Told by the series details scroll view when a child takes focus. */
public interface ChildFocusListener {
}
