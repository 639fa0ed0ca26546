/*
 * Notified with the chosen section and its group and item positions.
 */
package app.ui;

public interface SelectionListener {
    void onSelected(SectionId sectionId, int groupPosition, int itemPosition);
}
