/*
 * Shows automatic EPG assignment proposals for one channel group and lets the user choose which to
 * apply. On view creation it checks the ids from its arguments and wires four buttons to one
 * click-listener class by code. It then queues a load task on a single-thread executor, and either
 * restores a matching snapshot from the activity-scoped view model or marks itself busy and queues
 * a second load task. The proposals and sources lists are the shared state that the summary,
 * button-state and fixed-source label methods recount each time they run. The list, fixed source
 * and scroll position are saved into the view model on pause and when the view is destroyed.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import app.ui2.MultiTypeAdapter;

import app.content.EpgChannelMatcher;
import app.content.SearchFilter;
import app.model.ChannelProposal;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.epg3.ActiveItem;
import app.epg3.GroupAutoAssignmentClickListener;
import app.epg3.GroupAutoLoadRunnable;
import app.epg3.PendingState;
import app.epg3.ProgramSummary;
import app.epg3.BroadcastRepository;
import app.epg3.UiActionTask;

import app.core.PlaylistUtils;
import app.core.StringUtils;

public class EpgChannelAssignmentGroupAutoFragment extends Fragment {
    /**
     * One background thread, so tasks queued here run one at a time in submission order; it is
     * shut down in onDestroy, not onDestroyView.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Each ActiveItem pairs a proposal (entry) with an enabled flag; an enabled item counts as
     * selected only while needsAssignment still holds for its proposal.
     */
    public final ArrayList<ActiveItem> proposals = new ArrayList<>();
    /**
     * Available guide sources, matched by each source's playlistId field; while this list is empty
     * a stored fixedSourceId is kept but treated as unset.
     */
    public final ArrayList<SearchFilter> sources = new ArrayList<>();
    /** The playlist's guide channels, the candidates of the proposals (GroupAutoResultRunnable). */
    public final ArrayList<ProgramSummary> guideChannels = new ArrayList<>();
    public MultiTypeAdapter proposalAdapter;
    public EpgChannelMatcher proposalRepository;
    public EpgChannelAssignmentStateViewModel stateModel;
    /**
     * -1 marks an id the arguments did not supply; onViewCreated leaves the screen when userId or
     * playlistId is not positive or groupId is -1.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public long groupId = -1L;
    /**
     * Source chosen for the whole group, -1 for none; restored from and saved to the snapshot's
     * lastEventTime.
     */
    public long fixedSourceId = -1L;
    public String groupName;
    public TextView summaryView;
    public RecyclerView proposalList;
    public View emptyView;
    public View loadingOverlay;
    public Button acceptAllButton;
    public Button fixedSourceButton;
    public Button applySelectedButton;
    public Button backButton;
    /**
     * Mirrors the last setBusy call; while true the accept-all and apply buttons stay disabled,
     * and saveState skips saving an empty list.
     */
    public boolean loading;
    public boolean dirty;

    /**
     * Cuts value to at most maxChars characters including a trailing "...". For maxChars 16 and
     * "European Sports Network" (23 chars) it keeps the first 13 chars "European Spor" and returns
     * "European Spor..."; short values, or a maxChars of 3 or less, come back unchanged.
     */
    public static String ellipsize(int maxChars, String value) {
        if (maxChars <= 3 || value.length() <= maxChars) {
            return value;
        }
        String trimmed = value.substring(0, Math.max(1, maxChars - 3)).trim();
        // Trimming can make the result shorter than maxChars; if the kept prefix was all
        // whitespace, the first character is used so the result is never just "...".
        if (trimmed.isEmpty()) {
            trimmed = value.substring(0, 1);
        }
        return trimmed + "...";
    }

    /**
     * Builds a new ChannelProposal so saved and live lists never share one object. Null name and
     * matchReason become "".
     */
    public static ChannelProposal copyChannel(ChannelProposal channel) {
        ChannelProposal copy = new ChannelProposal();
        copy.channelId = channel.channelId;
        copy.name = channel.name == null ? "" : channel.name;
        copy.currentEpgId = channel.currentEpgId;
        copy.suggestedEpgId = channel.suggestedEpgId;
        copy.sourceName = channel.sourceName;
        copy.confidence = channel.confidence;
        copy.sourceId = channel.sourceId;
        copy.sourceCount = channel.sourceCount;
        // playlistChannels is assigned, not duplicated, so whatever object it refers to stays
        // shared between the original and the copy.
        copy.playlistChannels = channel.playlistChannels;
        copy.score = channel.score;
        copy.matchReason = channel.matchReason == null ? "" : channel.matchReason;
        return copy;
    }

    /**
     * True only when the proposal has a source (sourceId above 0) and a suggested EPG id that is
     * non-empty after StringUtils.normalize.
     */
    public static boolean hasEpgId(ChannelProposal channel) {
        String epgId = StringUtils.normalize(channel.suggestedEpgId);
        return channel.sourceId > 0L && !TextUtils.isEmpty(epgId);
    }

    /**
     * Checks the proposal's currentEpgId, not its name: true when a current id is already set
     * after normalizing.
     */
    public static boolean hasNameText(ChannelProposal channel) {
        return !TextUtils.isEmpty(StringUtils.normalize(channel.currentEpgId));
    }

    /**
     * False without a usable suggestion; otherwise true when the current id is empty or differs
     * from the suggested one after normalizing. Example: current "bbc1" and suggested "bbc1" give
     * false; current empty with suggested "bbc1" from source 5 gives true.
     */
    public static boolean needsAssignment(ChannelProposal channel) {
        if (!hasEpgId(channel)) {
            return false;
        }
        if (!hasEpgId(channel)) {
            return true;
        }
        String name = StringUtils.normalize(channel.currentEpgId);
        String epgId = StringUtils.normalize(channel.suggestedEpgId);
        return TextUtils.isEmpty(name) || !TextUtils.equals(name, epgId);
    }

    public static boolean isHighConfidence(ChannelProposal candidate) {
        // The bound is inclusive: a proposal that needs assignment counts with confidence 80 but
        // not with 79.
        return needsAssignment(candidate) && candidate.confidence >= 80;
    }

    public final EpgChannelAssignmentActivity getHostActivity() {
        // Null when the fragment is detached or hosted by another activity type, so callers must
        // check.
        return getActivity() instanceof EpgChannelAssignmentActivity ? (EpgChannelAssignmentActivity) getActivity() : null;
    }

    public final void runOnUi(Runnable action) {
        // Drops the action once the fragment is no longer added, so results arriving after detach
        // do not touch the UI; otherwise it is posted to the activity's UI thread.
        if (!isAdded()) {
            return;
        }
        requireActivity().runOnUiThread(new UiActionTask(this, action, 13));
    }

    /**
     * Clears fixedSourceId to -1 when sources are loaded and that source is not among them. The label is the source
     * name, else its URL. URLs and empty names fall back to a generic label built from the id.
     */
    public final void updateFixedSourceButton() {
        if (fixedSourceButton == null) {
            return;
        }
        long validSourceId = findFixedSource(fixedSourceId);
        // The id is cleared only once sources exist, so a restored id survives until the source
        // list loads; until then validSourceId is -1 and the button shows the none label.
        if (!sources.isEmpty()) {
            fixedSourceId = validSourceId;
        }
        boolean selected = validSourceId > 0L;
        fixedSourceButton.setActivated(selected);
        fixedSourceButton.setSelected(selected);
        if (validSourceId <= 0L) {
            fixedSourceButton.setText(R.string.epg_channel_assignment_group_auto_fixed_source_none);
            return;
        }
        String sourceName = "";
        for (SearchFilter source : sources) {
            // Null sources and sources with a null playlistId are skipped; the first source whose
            // playlistId equals fixedSourceId supplies the label.
            if (source == null || source.playlistId == null || source.playlistId.longValue() != fixedSourceId) {
                continue;
            }
            sourceName = source.category == null ? "" : source.category.trim();
            if (TextUtils.isEmpty(sourceName)) {
                sourceName = source.query == null ? "" : source.query.trim();
            }
            // Addresses are not shown as labels
            if (!TextUtils.isEmpty(sourceName) && sourceName.contains("://")) {
                sourceName = InflateAndConcat.concat("EPG ", fixedSourceId);
            }
            if (TextUtils.isEmpty(sourceName)) {
                sourceName = InflateAndConcat.concat("EPG ", fixedSourceId);
            } else {
                sourceName = ellipsize(16, sourceName);
            }
            break;
        }
        if (TextUtils.isEmpty(sourceName)) {
            sourceName = InflateAndConcat.concat("EPG ", fixedSourceId);
        }
        fixedSourceButton.setText(getString(R.string.epg_channel_assignment_group_auto_fixed_source_format, sourceName));
    }

    public final void updateSummary() {
        // Text first, then button states; each recounts the proposals on its own.
        refreshSelectionSummary();
        updateActionState();
    }

    /** Summary text (high-confidence, total and selected counts) and the empty view. */
    public final void refreshSelectionSummary() {
        int highConfidenceCount = 0;
        int selectedCount = 0;
        // Counts high-confidence proposals whether enabled or not, and enabled ones that still
        // need assignment, the same way updateActionState does.
        for (ActiveItem entry : proposals) {
            if (entry == null) {
                continue;
            }
            if (isHighConfidence(entry.entry)) {
                highConfidenceCount++;
            }
            if (entry.enabled && needsAssignment(entry.entry)) {
                selectedCount++;
            }
        }
        summaryView.setText(getString(
                R.string.epg_channel_assignment_group_auto_summary_format,
                highConfidenceCount,
                proposals.size(),
                selectedCount
        ));
        // Depends only on the list size, so a list with nothing selected still hides the empty
        // view.
        emptyView.setVisibility(proposals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Enabled/activated states of the accept-all and apply buttons, and the fixed-source button. */
    public final void updateActionState() {
        int highConfidenceCount = 0;
        int selectedCount = 0;
        // Starts true and stays true only if every high-confidence item is enabled; with none,
        // activation is still off because the count must be above 0.
        boolean allHighConfidenceSelected = true;
        for (ActiveItem entry : proposals) {
            if (entry == null) {
                continue;
            }
            boolean isHighConfidence = isHighConfidence(entry.entry);
            if (isHighConfidence) {
                highConfidenceCount++;
                allHighConfidenceSelected = allHighConfidenceSelected && entry.enabled;
            }
            if (entry.enabled && needsAssignment(entry.entry)) {
                selectedCount++;
            }
        }
        acceptAllButton.setEnabled(!loading && highConfidenceCount > 0);
        boolean activateAccept = highConfidenceCount > 0 && allHighConfidenceSelected;
        acceptAllButton.setActivated(activateAccept);
        acceptAllButton.setSelected(activateAccept);
        // Apply is also allowed with nothing selected when the fixed source is valid, e.g. zero
        // enabled items and a fixedSourceId that matches a loaded source.
        boolean canApply = !loading && (selectedCount > 0 || findFixedSource(fixedSourceId) > 0L);
        applySelectedButton.setEnabled(canApply);
        // Runs last because it may reset fixedSourceId to -1 when the loaded sources no longer
        // contain it.
        updateFixedSourceButton();
    }

    public final long findFixedSource(long sourceId) {
        // Returns sourceId itself when a loaded source has that playlistId, else -1; non-positive
        // ids return -1 without a scan.
        if (sourceId <= 0L) {
            return -1L;
        }
        for (SearchFilter source : sources) {
            if (source != null && source.playlistId != null && source.playlistId.longValue() == sourceId) {
                return sourceId;
            }
        }
        return -1L;
    }

    public final void setBusy(boolean busy) {
        // Enables every button on false whatever the content, so callers follow setBusy(false)
        // with updateActionState to disable buttons with nothing to act on; the null checks cover
        // calls before the views are bound.
        loading = busy;
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
        if (acceptAllButton != null) {
            acceptAllButton.setEnabled(!busy);
        }
        if (fixedSourceButton != null) {
            fixedSourceButton.setEnabled(!busy);
        }
        if (applySelectedButton != null) {
            applySelectedButton.setEnabled(!busy);
        }
        if (backButton != null) {
            backButton.setEnabled(!busy);
        }
        if (proposalList != null) {
            proposalList.setAlpha(busy ? 0.72f : 1.0f);
        }
    }

    /** The guide channels could not be read: ends the busy state and shows the loading error. */
    public final void onCandidatesLoadFailed() {
        setBusy(false);
        PlaylistUtils.makeToast(requireContext(), R.string.epg_channel_assignment_loading_error, 1).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so saved snapshots outlive this fragment instance.
        stateModel = new ViewModelProvider(requireActivity()).get(EpgChannelAssignmentStateViewModel.class);
        if (getArguments() != null) {
            userId = getArguments().getLong("arg_user_id", -1L);
            playlistId = getArguments().getLong("arg_playlist_id", -1L);
            groupId = getArguments().getLong("arg_group_id", -1L);
            groupName = getArguments().getString("arg_group_name");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_channel_assignment_group_auto, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without valid ids it navigates away instead of loading: pops the back stack if it has
        // entries, else finishes or shows the list depending on the host's
        // returnToCallerOnRootBack. Only -1 is rejected for groupId, so 0 passes.
        if (userId <= 0L || playlistId <= 0L || groupId == -1L || getContext() == null) {
            EpgChannelAssignmentActivity activity = getHostActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else if (activity.returnToCallerOnRootBack) {
                    activity.finish();
                } else {
                    activity.showListFragment(-1, false);
                }
            }
            return;
        }
        proposalRepository = new EpgChannelMatcher(requireContext().getApplicationContext());
        TextView title = view.findViewById(R.id.tvGroupAutoTitle);
        TextView subtitle = view.findViewById(R.id.tvGroupAutoSubtitle);
        summaryView = view.findViewById(R.id.tvGroupAutoSummary);
        proposalList = view.findViewById(R.id.rvGroupAutoProposals);
        emptyView = view.findViewById(R.id.tvGroupAutoEmpty);
        loadingOverlay = view.findViewById(R.id.loadingOverlayGroupAuto);
        acceptAllButton = view.findViewById(R.id.btnGroupAutoAcceptAll);
        fixedSourceButton = view.findViewById(R.id.btnGroupAutoFixedSource);
        applySelectedButton = view.findViewById(R.id.btnGroupAutoApplySelected);
        backButton = view.findViewById(R.id.btnGroupAutoBack);
        // Falls back to the "all" group label when no group name was passed.
        title.setText(getString(
                R.string.epg_channel_assignment_group_auto_title_with_group,
                !TextUtils.isEmpty(groupName) ? groupName : getString(R.string.epg_channel_assignment_group_tab_all)
        ));
        subtitle.setText(R.string.epg_channel_assignment_group_auto_subtitle);
        proposalAdapter = new MultiTypeAdapter(this, 1);
        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(0);
        layoutManager.setAnchorRatio(0.35f);
        layoutManager.smoothScrollEnabled = true;
        proposalList.setLayoutManager(layoutManager);
        proposalList.setAdapter(proposalAdapter);
        // The integer tells the shared listener class which button it serves: 0 back, 1 accept
        // all, 2 fixed source, 3 apply selected.
        backButton.setOnClickListener(new GroupAutoAssignmentClickListener(this, 0));
        acceptAllButton.setOnClickListener(new GroupAutoAssignmentClickListener(this, 1));
        // Guarded because findViewById returns null when the layout has no such view.
        if (fixedSourceButton != null) {
            fixedSourceButton.setOnClickListener(new GroupAutoAssignmentClickListener(this, 2));
        }
        applySelectedButton.setOnClickListener(new GroupAutoAssignmentClickListener(this, 3));
        // Queued before the restore check; on the single-thread executor it completes before the
        // load task queued on the fresh-load path.
        executor.execute(new GroupAutoLoadRunnable(this, 2));
        // Restore the proposals saved for this user, playlist and group, if any
        BroadcastRepository sessionState = null;
        // The snapshot is keyed by group id but used only when its startTime, endTime and
        // durationMs equal the current user, playlist and group ids; it is copied under the
        // model's lock so later edits here cannot change the stored one.
        EpgChannelAssignmentStateViewModel model = stateModel;
        if (model != null) {
            synchronized (model) {
                BroadcastRepository saved = model.savedStates.get(groupId);
                if (saved != null && saved.startTime == userId && saved.endTime == playlistId && saved.durationMs == groupId) {
                    sessionState = EpgChannelAssignmentStateViewModel.copyProposalState(saved);
                }
            }
        }
        if (sessionState != null) {
            proposals.clear();
            fixedSourceId = sessionState.lastEventTime;
            if (sessionState.entries != null) {
                for (PendingState item : (java.util.List<PendingState>) sessionState.entries) {
                    if (item == null) {
                        continue;
                    }
                    ChannelProposal sessionCandidate = copyChannel(item.stateHolder);
                    // Proposals with no current id are always restored; those with one only when
                    // high-confidence. An item stays selected only if it was enabled and still
                    // needs assignment.
                    boolean shouldInclude = !hasNameText(sessionCandidate) ||
                            (hasNameText(sessionCandidate) && needsAssignment(sessionCandidate) && sessionCandidate.confidence >= 80);
                    if (shouldInclude) {
                        proposals.add(new ActiveItem(sessionCandidate, item.changed && needsAssignment(sessionCandidate)));
                    }
                }
            }
            proposalAdapter.notifyDataSetChanged();
            // setBusy(false) enables every button, so the two refresh calls must come after it to
            // recompute button states.
            setBusy(false);
            refreshSelectionSummary();
            updateActionState();
            int position = sessionState.currentIndex;
            // A negative saved position, as when nothing was visible at save time, skips
            // scrolling.
            if (position >= 0 && proposalList != null) {
                proposalList.scrollToPosition(position);
            }
            return;
        }
        // No usable snapshot: show the overlay and queue the load, which runs after the task
        // queued above.
        setBusy(true);
        executor.execute(new GroupAutoLoadRunnable(this, 3));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving on pause keeps the snapshot current even when the view is not destroyed.
        saveState();
    }

    @Override
    public final void onDestroyView() {
        // Saved before the adapter is detached, while the list still reports its scroll position.
        saveState();
        super.onDestroyView();
        if (proposalList != null) {
            proposalList.setAdapter(null);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but lets queued ones finish; UI work they send through
        // runOnUi after detach is dropped.
        executor.shutdown();
    }

    /**
     * Builds a fresh snapshot with copied proposals and stores a further copy keyed by groupId,
     * replacing any earlier snapshot for the group.
     */
    public final void saveState() {
        if (stateModel == null) {
            return;
        }
        // An empty list while loading means the first load has not finished; saving then would
        // replace a stored snapshot with an empty one.
        if (loading && proposals.isEmpty()) {
            return;
        }
        BroadcastRepository state = new BroadcastRepository();
        // The snapshot's time-named fields carry ids: startTime the user, endTime the playlist,
        // durationMs the group, lastEventTime the fixed source; onViewCreated checks the same
        // fields.
        state.startTime = userId;
        state.endTime = playlistId;
        state.durationMs = groupId;
        state.lastEventTime = fixedSourceId;
        System.currentTimeMillis();
        if (proposalList != null && proposalList.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) proposalList.getLayoutManager();
            // findFirstVisibleItemPosition gives -1 when nothing is visible, which the restore
            // path treats as no scroll.
            state.currentIndex = layoutManager.findFirstVisibleItemPosition();
        }
        for (ActiveItem entry : proposals) {
            if (entry == null) {
                continue;
            }
            PendingState item = new PendingState();
            item.stateHolder = copyChannel(entry.entry);
            item.changed = entry.enabled;
            state.entries.add(item);
        }
        EpgChannelAssignmentStateViewModel model = stateModel;
        // Same monitor as the read in onViewCreated and the synchronized getMatchingState, so this
        // put never interleaves with them.
        synchronized (model) {
            model.savedStates.put(state.durationMs, EpgChannelAssignmentStateViewModel.copyProposalState(state));
        }
    }
}
