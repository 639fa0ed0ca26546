/*
 * A Runnable whose job depends on which constructor built it. Both jobs share the generic fields
 * target, position, items and two flags, whose meaning depends on mode. Mode 0 rebuilds a channel
 * list fragment's channels and reapplies its stored sort order, but only while the request id is
 * still current. Mode 1 runs EPG matcher lookups on the calling thread and delivers every result,
 * including failure, through the catalog fragment's runOnUi.
 */
package app.epg3;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.content.EpgChannelMatcher;
import app.callbacks.PostedTask;
import app.onboarding.callbacks.DeferredActionRunnable;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;

import app.jaldavik.JaldaVik;

import java.util.ArrayList;
import java.util.List;

// Mode 0 applies a loaded channel list to ChannelVisibilityListFragment;
// mode 1 loads EPG sources and candidates for EpgChannelAssignmentCatalogFragment and posts them back.
public final class DeferredFragmentTask implements Runnable
{

    /**
     * Set only by the constructors, to 0 or 1; run() handles 0 in the switch and treats any other
     * value like 1.
     */
    public final int mode;
    /**
     * Holds the RecyclerView in mode 0 and the channel id string in mode 1; run() casts it back
     * according to mode.
     */
    public final Object target;
    public final Fragment fragment;
    /**
     * Request id in both modes; mode 0 uses it to drop stale work, and mode 1 passes it to every
     * task it posts back.
     */
    public final int position;
    /**
     * In mode 0, when set and the fragment has no session, the channels are reset instead of
     * replaced. In mode 1 it holds isRefresh, and the extra candidate lookup runs only when it is
     * false.
     */
    public final boolean showLoading;
    public final List items;
    /**
     * Mode 0 copies it into fragment.hasChanges; mode 1 passes it to both the refresh task and the
     * failure task.
     */
    public final boolean keepSelection;

    public DeferredFragmentTask(ChannelVisibilityListFragment fragment, RecyclerView recycler, int requestId,
            boolean showLoading, List sessionItems, boolean preserveSelection)
    {
        mode = 0;
        this.fragment = fragment;
        target = recycler;
        position = requestId;
        this.showLoading = showLoading;
        items = sessionItems;
        keepSelection = preserveSelection;
    }

    /**
     * The second list and both flags go into the same fields mode 0 uses: providerUrl into items,
     * isRefresh into showLoading and keepLoading into keepSelection.
     */
    public DeferredFragmentTask(EpgChannelAssignmentCatalogFragment fragment, String type, int requestId,
            ArrayList providerUrl, boolean isRefresh, boolean keepLoading)
    {
        mode = 1;
        this.fragment = fragment;
        target = type;
        position = requestId;
        items = providerUrl;
        showLoading = isRefresh;
        keepSelection = keepLoading;
    }

    @Override
    public void run()
    {
        switch (mode)
        {
            case 0:
                {
                    ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) this.fragment;
                    RecyclerView recycler = (RecyclerView) target;
                    int requestId = position;
                    // Stale check: if the fragment no longer treats this recycler and request id
                    // as current, the task returns without touching the list.
                    if (!fragment.isCurrentRequest(recycler, requestId))
                        return;
                    if (showLoading && !fragment.hasSession()) {
                        fragment.resetChannels();
                        fragment.syncGroupState();
                        return;
                    }
                    // The fragment's own list is cleared and refilled in place rather than
                    // replaced. wasEmpty is read before the clear so the focus step below can
                    // detect a change from empty to non-empty.
                    ArrayList itemList = fragment.channels;
                    boolean wasEmpty = itemList.isEmpty();
                    fragment.hasChanges = keepSelection;
                    // Any reorder in progress and the focus helper's state are reset before the
                    // list contents change.
                    fragment.cancelReorder(false);
                    fragment.focusHelper.resetState();
                    itemList.clear();
                    itemList.addAll(items);
                    fragment.adapter.setSelectedPosition(-1);
                    ChannelVisibilitySortViewModel sortViewModel = fragment.sortViewModel;
                    // The sort order falls back to NONE when there is no view model or when the
                    // group's stored value is null. Either way the list is sorted before the
                    // buttons are updated.
                    SortOrder sortOrder = SortOrder.NONE;
                    if (sortViewModel != null) {
                        sortOrder = (SortOrder) sortViewModel.getOrCreateGroupState(fragment.groupId).getValue();
                        if (sortOrder == null) {
                            sortOrder = SortOrder.NONE;
                        }
                    }
                    fragment.sortChannels(sortOrder, false);
                    fragment.updateToggleButton();
                    fragment.updateResetButtons();
                    // Only when the list goes from empty to non-empty while the recycler holds
                    // focus, and no JaldaVik overlay is active, is a ChannelToggleTask posted with
                    // the same request id. Because it is posted, it runs after this task returns.
                    if (wasEmpty && !itemList.isEmpty() && recycler.hasFocus()) {
                        JaldaVik switcher = JaldaVik.fromFragment(fragment);
                        if (switcher == null || !switcher.overlay.active) {
                            recycler.post(new ChannelToggleTask(fragment, recycler, requestId, 3));
                        }
                    }
                    // The group state is synced at the end of both the reset path and the replace
                    // path.
                    fragment.syncGroupState();
                    return;
                }
            
            default:
        }
        // Mode 1 does its repository lookups on the calling thread. Every result reaches the
        // fragment through runOnUi.
        EpgChannelAssignmentCatalogFragment fragment2 = (EpgChannelAssignmentCatalogFragment) fragment;
        String channelId = (String) target;
        int requestId2 = position;
        ArrayList sourceCandidates = (ArrayList) items;
        boolean useRemoteFetch = showLoading;
        boolean shouldRefresh = keepSelection;
        try
        {
            // Sources and candidates are both resolved before the first post, so
            // CatalogRefreshTask receives both lists together. An exception from either lookup
            // skips to the failure task, and nothing else is posted.
            ArrayList sources = fragment2.channelMatcher.resolveEpgSources(fragment2.userId, fragment2.playlistId, fragment2.legacyEpgUrl);
            ArrayList matches = fragment2.channelMatcher.findCandidates(fragment2.userId, fragment2.playlistId, channelId);
            fragment2.runOnUi(new CatalogRefreshTask(fragment2, requestId2, channelId, matches, sources, sourceCandidates, useRemoteFetch, shouldRefresh));

            // Only when useRemoteFetch is false are the channels loaded and source candidates
            // computed from them; the result is posted as PostedTask with code 19.
            if (!useRemoteFetch)
            {
                long userId = fragment2.userId;
                long activityId = fragment2.playlistId;
                String url = fragment2.legacyEpgUrl;
                EpgChannelMatcher repository = fragment2.channelMatcher;
                ArrayList result = repository.getSourceCandidatesFor(userId, activityId, url, repository.loadChannels(userId, activityId));
                fragment2.runOnUi(new PostedTask(fragment2, requestId2, result, 19));
            }
        }
        catch (Exception e)
        {
            // A failure in the second lookup happens after CatalogRefreshTask was already posted,
            // so in that case the fragment receives both tasks.
            fragment2.runOnUi(new DeferredActionRunnable(fragment2, requestId2, shouldRefresh, 1));
        }
    }
}
