package films.adapter;

/**
 * Told when an item of an action strip is clicked (the subscription screen's strip).
 */
public interface ActionListener {
    void onAction(ActionItem item);
}
