package films.adapter;

/**
 * Told when an action item of a details screen is long-pressed; returns true when the press was
 * consumed.
 */
public interface ActionItemHandler {
    boolean onItemLongClick(ActionItem actionItem);
}
