/*
 * Tab callback for the EPG channel catalog that turns the selected tab's tag into a letter filter.
 * The filter goes either to the saved-items picker (fromSaved) or to the main catalog, and nothing
 * happens while the fragment is rebuilding its tabs.
 */
package app.epg3;

import android.text.TextUtils;

import app.tabs.TabSelectionCallback;
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;

public final class EpgCatalogTabSelectedListener implements TabSelectionCallback {
    public final EpgChannelAssignmentCatalogFragment fragment;
    public final boolean fromSaved;

    public EpgCatalogTabSelectedListener(EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment, boolean fromSaved) {
        this.fragment = epgChannelAssignmentCatalogFragment;
        this.fromSaved = fromSaved;
    }

    @Override
    public final void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
        Object obj = tab.getTag();
        // A null or non-String tag becomes the empty filter.
        String filter = obj instanceof String ? (String) obj : "";
        EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment = this.fragment;
        // Selections are ignored while rebuildingTabs is set.
        if (epgChannelAssignmentCatalogFragment.rebuildingTabs) {
            return;
        }
        if (this.fromSaved) {
            epgChannelAssignmentCatalogFragment.pickerLetter = filter;
            epgChannelAssignmentCatalogFragment.refreshPicker();
            return;
        }
        boolean equals = TextUtils.equals(epgChannelAssignmentCatalogFragment.letter, filter);
        epgChannelAssignmentCatalogFragment.letter = filter;
        // When the letter is unchanged, or its data is already loaded, the catalog is only
        // refreshed. Otherwise restorePosition is reset to -1 and data is reloaded. For example,
        // with letter and loadedLetter both "A", picking "B" reloads.
        if (equals || TextUtils.equals(epgChannelAssignmentCatalogFragment.loadedLetter, filter)) {
            epgChannelAssignmentCatalogFragment.refreshCatalog();
            return;
        }
        epgChannelAssignmentCatalogFragment.restorePosition = -1;
        epgChannelAssignmentCatalogFragment.loadData(true);
    }
}
