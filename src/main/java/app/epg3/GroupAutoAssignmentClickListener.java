/*
 * Click handler for the buttons of the automatic group channel assignment screen; the mode picks
 * the button. Mode 0 navigates back, 1 enables every high-confidence proposal, 2 cycles the fixed
 * EPG source, and the default applies the enabled proposals. Every branch reads and writes shared
 * state on the fragment (dirty, loading, proposals, sources, fixedSourceId), and the branches that
 * change selections call saveState afterwards. Apply sets dirty and busy before it hands the work
 * to the fragment's executor. Once dirty is true, back and apply clicks do nothing.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wavetvplayer.R;

import app.content.SearchFilter;
import app.model.ChannelProposal;
import app.content.VersionInfo;
import app.core.PlaylistUtils;
import app.ui.DispatchTask;

import java.util.ArrayList;
import java.util.Iterator;

public final class GroupAutoAssignmentClickListener implements View.OnClickListener {
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    public final int mode;

    public GroupAutoAssignmentClickListener(final EpgChannelAssignmentGroupAutoFragment fragment, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        final EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
        switch (this.mode) {
            case 0: {
                // Back is ignored while changes are being applied. Otherwise it pops the top
                // back-stack entry if there is one, finishes the activity if it should return to
                // its caller, or shows the list fragment.
                if (!fragment.dirty) {
                    final EpgChannelAssignmentActivity hostActivity = fragment.getHostActivity();
                    if (hostActivity != null) {
                        final FragmentManager supportFragmentManager = hostActivity.getSupportFragmentManager();
                        if (supportFragmentManager.getBackStackEntryCount() > 0) {
                            // Pops only the top back-stack entry.
                            supportFragmentManager.popBackStack();
                        }
                        else if (hostActivity.returnToCallerOnRootBack) {
                            hostActivity.finish();
                        }
                        else {
                            hostActivity.showListFragment(-1, false);
                        }
                    }
                }
                return;
            }
            case 1: {
                int enabledCount = 0;
                final Iterator<ActiveItem> iterator = fragment.proposals.iterator();
                while (iterator.hasNext()) {
                    final ActiveItem activeItem = iterator.next();
                    // Null items, items that are not high confidence, and items already enabled
                    // are skipped, so enabledCount counts only newly enabled proposals.
                    if (activeItem == null || !EpgChannelAssignmentGroupAutoFragment.isHighConfidence(activeItem.entry) || activeItem.enabled) {
                        continue;
                    }
                    activeItem.enabled = true;
                    ++enabledCount;
                }
                // The list is refreshed and saved only when something changed; when nothing
                // changed, a toast reports that no reliable proposals were found.
                if (enabledCount > 0) {
                    fragment.proposalAdapter.notifyDataSetChanged();
                    fragment.updateSummary();
                    fragment.saveState();
                }
                else {
                    PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_group_auto_no_reliable), 0).show();
                }
                return;
            }
            case 2: {
                // Cycling is ignored while the fragment is loading.
                if (!fragment.loading) {
                    final ArrayList<Long> sourceIds = new ArrayList<>();
                    // Index 0 holds -1, which stands for no fixed source. With sources 5 and 9 the
                    // list is [-1, 5, 9], and clicks go -1 → 5 → 9 → -1, since (2 + 1) % 3 = 0.
                    sourceIds.add(Long.valueOf(-1L));
                    final Iterator<SearchFilter> sourceIterator = fragment.sources.iterator();
                    while (sourceIterator.hasNext()) {
                        final SearchFilter searchFilter = sourceIterator.next();
                        if (searchFilter == null) {
                            continue;
                        }
                        final Long playlistId = searchFilter.playlistId;
                        // Only non-null, positive playlist ids become choices; null sources and
                        // non-positive ids are skipped.
                        if (playlistId != null && playlistId > 0L) {
                            sourceIds.add(searchFilter.playlistId);
                        }
                    }
                    // With no usable source only the -1 entry remains, so the choice is reset to
                    // none and the button refreshed.
                    if (sourceIds.size() <= 1) {
                        fragment.fixedSourceId = -1L;
                        fragment.updateFixedSourceButton();
                        fragment.saveState();
                        return;
                    }
                    // If the current fixedSourceId is not in the list, currentIndex stays 0 and
                    // the next click selects the first real source.
                    int currentIndex = 0;
                    for (int j = 0; j < sourceIds.size(); ++j) {
                        if (sourceIds.get(j).longValue() == fragment.fixedSourceId) {
                            currentIndex = j;
                            break;
                        }
                    }
                    fragment.fixedSourceId = sourceIds.get((currentIndex + 1) % sourceIds.size());
                    fragment.updateSummary();
                    fragment.saveState();
                }
                return;
            }
            default: {
                // Apply needs both an idle fragment and no apply already in progress.
                if (!fragment.loading && !fragment.dirty) {
                    final ArrayList<String> groupNames = new ArrayList<>();
                    final ArrayList<VersionInfo> assignments = new ArrayList<>();
                    final ArrayList<ActiveItem> proposals = fragment.proposals;
                    for (int i = 0; i < proposals.size(); ++i) {
                        final ActiveItem activeItem = proposals.get(i);
                        if (activeItem == null) {
                            continue;
                        }
                        final ChannelProposal entry = activeItem.entry;
                        // Only enabled proposals that still need an assignment are sent;
                        // VersionInfo carries the channel id in version and the suggested EPG id
                        // in label.
                        if (!activeItem.enabled || !EpgChannelAssignmentGroupAutoFragment.needsAssignment(entry)) {
                            continue;
                        }
                        final VersionInfo versionInfo = new VersionInfo();
                        versionInfo.version = entry.channelId;
                        versionInfo.label = entry.suggestedEpgId;
                        assignments.add(versionInfo);
                        String name;
                        if (entry.name != null) {
                            name = entry.name.trim();
                        }
                        else {
                            name = "";
                        }
                        // A blank name only leaves the summary out; the proposal's assignment was
                        // already added above.
                        if (TextUtils.isEmpty((CharSequence)name)) {
                            continue;
                        }
                        groupNames.add(name);
                    }
                    // Summary of up to four distinct names, followed by "+N" for the rest.
                    String namesSummary;
                    if (!groupNames.isEmpty()) {
                        // Duplicates are removed while keeping first-seen order. Example: A, B, A,
                        // C, D, E, F gives unique A–F, shown as "A, B, C, D +2".
                        final ArrayList<String> uniqueNames = new ArrayList<>();
                        for (final String groupName : groupNames) {
                            String trimmed;
                            if (groupName != null) {
                                trimmed = groupName.trim();
                            }
                            else {
                                trimmed = "";
                            }
                            if (!TextUtils.isEmpty((CharSequence)trimmed)) {
                                if (uniqueNames.contains(trimmed)) {
                                    continue;
                                }
                                uniqueNames.add(trimmed);
                            }
                        }
                        if (uniqueNames.isEmpty()) {
                            namesSummary = null;
                        }
                        else {
                            final int min = Math.min(4, uniqueNames.size());
                            final StringBuilder sb = new StringBuilder();
                            for (int k = 0; k < min; ++k) {
                                if (k > 0) {
                                    sb.append(", ");
                                }
                                sb.append(uniqueNames.get(k));
                            }
                            final int remaining = uniqueNames.size() - min;
                            if (remaining > 0) {
                                sb.append(" +").append(remaining);
                            }
                            namesSummary = sb.toString();
                        }
                    }
                    else {
                        namesSummary = null;
                    }
                    // Apply proceeds if there is at least one assignment or a positive fixed
                    // source; with neither, a toast says nothing was selected.
                    final long fixedSourceId = fragment.findFixedSource(fragment.fixedSourceId);
                    if (assignments.isEmpty() && fixedSourceId <= 0L) {
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_group_auto_apply_none_selected), 0).show();
                        return;
                    }
                    // dirty and busy are set before the task is queued, so clicks made while it
                    // runs are ignored.
                    fragment.dirty = true;
                    fragment.setBusy(true);
                    fragment.executor.execute(new DispatchTask(fragment, assignments, fixedSourceId, namesSummary, 3));
                }
                return;
            }
        }
    }
}
