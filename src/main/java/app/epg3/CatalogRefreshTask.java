/*
 * Applies the results of a finished catalog load to the channel assignment catalog fragment, then
 * rebuilds the views that depend on them. The task captures a load generation number, and its
 * results are applied only when that number still equals the fragment's current loadGeneration and
 * the fragment is added. Channels, source groups and, when requested, the EPG channel list are
 * replaced wholesale. After that the fragment's indexes, source filter, alphabet tabs, catalog,
 * loading state, scroll position and saved view state are refreshed in a fixed order.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;

import java.util.ArrayList;

public final class CatalogRefreshTask implements Runnable {

    public final EpgChannelAssignmentCatalogFragment fragment;
    public final int version;
    public final String query;
    public final ArrayList channels;
    public final ArrayList groups;
    public final ArrayList sortedGroups;
    public final boolean replaceGroups;
    public final boolean forceRefresh;

    public CatalogRefreshTask(
            EpgChannelAssignmentCatalogFragment fragment,
            int version,
            String query,
            ArrayList channels,
            ArrayList groups,
            ArrayList sortedGroups,
            boolean replaceGroups,
            boolean forceRefresh
    ) {
        this.fragment = fragment;
        this.version = version;
        this.query = query;
        this.channels = channels;
        this.groups = groups;
        this.sortedGroups = sortedGroups;
        this.replaceGroups = replaceGroups;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        EpgChannelAssignmentCatalogFragment fragment = this.fragment;
        ArrayList fragmentGroups = fragment.sourceGroups;
        ArrayList fragmentChannels = fragment.channels;
        // Results of an outdated request are dropped
        if (this.version == fragment.loadGeneration && fragment.isAdded()) {
            // Pending change sets are emptied before the lists are replaced, so no recorded edits
            // carry over to the newly loaded data.
            fragment.changedChannelIds.clear();
            fragment.changedEpgIds.clear();
            fragmentChannels.clear();
            fragmentChannels.addAll(this.channels);
            fragment.loadedLetter = this.query;
            fragmentGroups.clear();
            fragmentGroups.addAll(this.groups);
            ArrayList assignments;
            // The EPG channel list is replaced, sorted and marked as no longer loading only when
            // replaceGroups is set; otherwise it keeps its previous contents and loading flag.
            if (this.replaceGroups) {
                assignments = fragment.epgChannels;
                assignments.clear();
                assignments.addAll(this.sortedGroups);
                assignments.sort(new MultiSortComparator(1));
                fragment.sourcesLoading = false;
            }

            // Indexes are rebuilt only after every list has been replaced, and before the filter,
            // label, tab and catalog steps that follow.
            fragment.rebuildIndexes();
            fragment.validateSourceFilter();
            fragment.updateSourceFilterLabel();
            // Two tab sets are built from the same data: the main one with false and the picker's
            // with true.
            fragment.buildAlphabetTabs(fragment.alphabetTabs, false);
            fragment.buildAlphabetTabs(fragment.pickerAlphabetTabs, true);
            fragment.refreshCatalog();
            // The loading indicator is cleared only for a forced refresh, and only if it is
            // currently showing.
            if (this.forceRefresh && fragment.loading) {
                fragment.setLoading(false);
            }

            // Scroll position is restored after the catalog refresh, and the view state is saved
            // last.
            fragment.restoreScrollPosition();
            fragment.saveViewState();
        }
    }
}
