// Lines of ActorDetailsActivity.onCreate that cannot compile here: they set state of another version of the two adapters, which the tree's SearchResultAdapter (expanded, visibleItems, focusedPosition, loading) and GlobalSearchAdapter (autoSelectFirstItem) have under no name and nothing reads; set apart as they are (only the lines that moved, and their imports), out of the build.
package com.albevo.wave_iptv;

import app.epg3.GlobalSearchAdapter;
import app.epg3.SearchResultAdapter;

abstract class ActorDetailsActivityUnbuiltKinds {
    SearchResultAdapter sectionAdapter;
    GlobalSearchAdapter sectionsListAdapter;

    // In ActorDetailsActivity.onCreate(Bundle), where the section adapter is created (before
    // sectionAdapter.items.clear() and after it).
    void resetSectionAdapter() {
        sectionAdapter.expanded = false;
        sectionAdapter.visibleItems.clear();
        sectionAdapter.focusedPosition = 0;
        sectionAdapter.loading = false;
    }

    // In ActorDetailsActivity.onCreate(Bundle), after the sections list adapter is created.
    void selectFirstSection() {
        sectionsListAdapter.autoSelectFirstItem = true;
    }
}
