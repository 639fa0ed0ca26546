/*
 * Click handler for the EPG channel assignment catalog fragment, with the action chosen by the id
 * given at construction. Most cases change flags or selections on the fragment and then call its
 * update, refresh and save methods in a fixed order. Case 6 first checks how many selected
 * assignments would be overwritten. It asks for confirmation before anything is replaced. Other
 * cases close the visible surface, go back to the list screen, or open the advanced EPG sources
 * screen for a result.
 */
package app.epg3;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.model.ChannelAssignment;
import app.content.ItemDetails;
import app.content.SearchFilter;
import app.support.AppUtils2;
import app.ui2.DialogConfig;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class EpgAssignmentClickListener implements View.OnClickListener {
    public final int id;
    public final EpgChannelAssignmentCatalogFragment fragment;

    public EpgAssignmentClickListener(EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment, int i) {
        this.id = i;
        this.fragment = epgChannelAssignmentCatalogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                EpgChannelAssignmentCatalogFragment fragment = this.fragment;
                // Index 0 is null, so the cycle passes through null as well as each playlist id.
                List<Long> filterIds = new ArrayList<>();
                filterIds.add(null);
                // Null groups, inactive groups and groups whose playlistId is null or not positive
                // are left out.
                for (SearchFilter group : (List<SearchFilter>) fragment.sourceGroups) {
                    if (group != null && group.active && group.playlistId != null && group.playlistId > 0) {
                        filterIds.add(group.playlistId);
                    }
                }
                // If the current sourceFilter is not found, currentIndex stays 0, so the next
                // filter is the one at index 1 (or null again if no group qualified).
                int currentIndex = 0;
                int index = 0;
                while (true) {
                    if (index >= filterIds.size()) {
                        break;
                    } else if (EpgChannelAssignmentCatalogFragment.sameId(filterIds.get(index), fragment.sourceFilter)) {
                        currentIndex = index;
                        break;
                    } else {
                        index++;
                    }
                }
                // Example: with filterIds [null, 5, 9] and sourceFilter 9, currentIndex is 2, and
                // (2 + 1) % 3 = 0 selects null. From null the next click selects 5.
                fragment.sourceFilter = filterIds.get((currentIndex + 1) % filterIds.size());
                // The shown channel and EPG ids of the previous filter are cleared before the new
                // search is scheduled.
                fragment.visibleChannelIds.clear();
                fragment.visibleEpgIds.clear();
                fragment.updateSourceFilterLabel();
                fragment.refreshCatalog();
                // The state is saved after the refresh is scheduled, so the saved view state holds
                // the new filter.
                fragment.saveViewState();
                return;
            // The next two cases toggle an "only unassigned" flag: case 1 for the catalog, case 2
            // for the picker. Each updates the filter buttons before refreshing only its own list.
            case 1:
                EpgChannelAssignmentCatalogFragment fragment2 = this.fragment;
                fragment2.onlyUnassigned = !fragment2.onlyUnassigned;
                fragment2.updateFilterButtons();
                fragment2.refreshCatalog();
                return;
            case 2:
                EpgChannelAssignmentCatalogFragment fragment3 = this.fragment;
                fragment3.pickerOnlyUnassigned = !fragment3.pickerOnlyUnassigned;
                fragment3.updateFilterButtons();
                fragment3.refreshPicker();
                return;
            // Cases 3, 4 and 5 do the same thing.
            case 3:
                this.fragment.closeVisibleSurface();
                return;
            case 4:
                this.fragment.closeVisibleSurface();
                return;
            case 5:
                this.fragment.closeVisibleSurface();
                return;
            case 6:
                EpgChannelAssignmentCatalogFragment fragment4 = this.fragment;
                Set<Long> receiptsToReplace = fragment4.selectedEpgIds;
                ItemDetails selectedChannel = fragment4.pickerChannel;
                // Nothing happens without a picked channel and at least one selected EPG id, or
                // while an apply is already running.
                if (selectedChannel != null && !receiptsToReplace.isEmpty() && !fragment4.applying) {
                    int overwriteCount = 0;
                    Iterator<ChannelAssignment> it = fragment4.epgChannels.iterator();
                    while (it.hasNext()) {
                        ChannelAssignment assignment = it.next();
                        // An assignment counts as overwritten if it has mappings or a
                        // guide id that differs from the chosen channel's id; the
                        // same id does not count.
                        if (assignment != null && receiptsToReplace.contains(assignment.channelId) && (assignment.mappingCount > 0 || (!TextUtils.isEmpty(assignment.tvgId) && !TextUtils.equals(assignment.tvgId, selectedChannel.title)))) {
                            // Example: among the selected ids, an assignment with mappingCount 2
                            // counts. An assignment with tvgId equal to the channel title and no
                            // mappings does not count, and neither does one with an empty tvgId
                            // and no mappings. That gives a count of 1.
                            overwriteCount++;
                        }
                    }
                    // With no overwrites the selection is applied at once, without a dialog.
                    if (overwriteCount <= 0) {
                        fragment4.applySelection();
                        return;
                    }
                    // The dialog message shows the overwrite count and the picked channel's title.
                    DialogConfig config = new DialogConfig(0);
                    config.title = fragment4.getString(R.string.epg_channel_assignment_picker_replace_title);
                    config.message = fragment4.getString(R.string.epg_channel_assignment_picker_replace_message, Integer.valueOf(overwriteCount), selectedChannel.title);
                    config.positiveText = fragment4.getString(R.string.btn_appliquer);
                    config.negativeText = fragment4.getString(R.string.btn_annuler);
                    // The apply button runs AssignmentCatalogUiTask variant 3. Cancel leaves the
                    // selection untouched.
                    config.positiveAction = new AssignmentCatalogUiTask(fragment4, 3);
                    AppUtils2.createConfirmationDialog(fragment4.requireContext(), config);
                    return;
                }
                return;
            // Ignored while the picker is shown or an apply is running. The state is saved before
            // leaving, even when the host is not an EpgChannelAssignmentActivity and nothing else
            // happens.
            case 7:
                EpgChannelAssignmentCatalogFragment fragment5 = this.fragment;
                if (!fragment5.pickerVisible && !fragment5.applying) {
                    fragment5.saveViewState();
                    EpgChannelAssignmentActivity activity = fragment5.getActivity() instanceof EpgChannelAssignmentActivity ? (EpgChannelAssignmentActivity) fragment5.getActivity() : null;
                    if (activity != null) {
                        activity.showListFragment(-1, false);
                        return;
                    }
                    return;
                }
                return;
            // Any other id opens the advanced EPG sources screen in assignment-flow mode.
            default:
                EpgChannelAssignmentCatalogFragment fragment6 = this.fragment;
                Intent intent = new Intent(fragment6.requireContext(), EpgSourcesAdvancedActivity.class);
                intent.putExtra("extra_user_id", fragment6.userId);
                intent.putExtra("extra_playlist_id", fragment6.playlistId);
                intent.putExtra("extra_legacy_epg_url", fragment6.legacyEpgUrl);
                intent.putExtra("extra_assignment_flow", true);
                // Request code 3003 identifies this launch when the result returns to the
                // fragment.
                fragment6.startActivityForResult(intent, 3003);
                return;
        }
    }
}
