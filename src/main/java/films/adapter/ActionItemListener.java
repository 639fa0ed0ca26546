package films.adapter;

/**
 * Told when an action item of a details screen is clicked.
 */
public interface ActionItemListener {
    void onItemClick(ActionItem actionItem);
}
