// A statement of SettingsAdapter.onBindViewHolder (the section row) that cannot compile here: DialogUtils has no
// hookLastItem, and nothing in the tree shows what that hook did to the row's content view. It stands here as it is
// (only the line that moved), out of the build.
package app.epg3;

import ui.DialogUtils;

final class SettingsAdapterUnbuiltKinds {
    // In onBindViewHolder's section-row branch, after the name's text colour.
    static void hookSectionRow(SectionViewHolder sectionVh) {
                DialogUtils.hookLastItem(sectionVh.contentView);
    }
}
