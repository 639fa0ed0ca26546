package bridges;

/**
 * A menu item click listener that hands the click on to its target: the toolbar for clicks in an
 * action menu view, the toolbar action bar for clicks in a toolbar.
 */
public final class ClickBridge {
    public final Object target;

    public ClickBridge(Object target) {
        this.target = target;
    }
}
