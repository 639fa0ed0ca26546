package app.ui.widget;

/**
 * The checked-state listener of a chip group's selection (ChipSelectionManager.listener). The
 * selection copy calls its one implementation, PrivaViaSyncClient, directly (the body is inlined
 * in ChipSelectionManager.dispatchSelectionChange), so no member is called through this type.
 */
public interface WidgetListener {
}
