// A statement of SettingsAdapter.onBindViewHolder (the section row) that cannot compile here: DialogUtils has no
// hookLastItem, and nothing in the tree shows what that hook did to the row's content view. It is handed each row's
// first child (here the selection view, which takes neither focus nor keys), on every row, not the last only; the
// row's own key listener (KeyHandler 8 -> StaticMenuPreferencesFragment.moveItem) already consumes up and down on the
// last row (down is clamped there), so a focus or key hook on the last item would add nothing a user sees. It stands
// here as it is (only the line that moved), out of the build.
package app.epg3;

import ui.DialogUtils;

final class SettingsAdapterUnbuiltKinds {
    // In onBindViewHolder's section-row branch, after the name's text colour.
    static void hookSectionRow(SectionViewHolder sectionVh) {
                DialogUtils.hookLastItem(sectionVh.contentView);
    }
}
