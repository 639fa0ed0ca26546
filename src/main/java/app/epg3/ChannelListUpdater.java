/*
 * Runs list steps for a ChannelVisibilityListFragment, and the constructor used picks the step.
 * Mode 1 loads entries: favorites when saveFlag is set, otherwise custom-group entries or the
 * group's channels. It then posts a DeferredFragmentTask with the result to the RecyclerView, or a
 * ChannelToggleTask with code 1 or 2. Mode 0 only acts while the fragment still accepts this
 * recyclerView and position as the current request.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PlaylistUtils;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.List;

public final class ChannelListUpdater implements Runnable {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;
    public final RecyclerView recyclerView;
    public final boolean saveFlag;
    public final int position;

    /**
     * Both constructors take the same four values. Only the argument order differs, and that order
     * alone selects mode 1 here and mode 0 below.
     */
    public ChannelListUpdater(ChannelVisibilityListFragment fragment, boolean saveFlag, RecyclerView recyclerView, int position) {
        this.mode = 1;
        this.fragment = fragment;
        this.saveFlag = saveFlag;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    public ChannelListUpdater(ChannelVisibilityListFragment fragment, RecyclerView recyclerView, int position, boolean saveFlag) {
        this.mode = 0;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.position = position;
        this.saveFlag = saveFlag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        RecyclerView recyclerView = this.recyclerView;
        int position = this.position;
        ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
        switch (mode) {
            case 0:
                // Both checks must pass, otherwise the task does nothing, not even the toast.
                if (channelVisibilityListFragment.isCurrentRequest(recyclerView, position) && channelVisibilityListFragment.isPremium()) {
                    if (this.saveFlag) {
                        PlaylistUtils.makeToast(channelVisibilityListFragment.requireContext(), R.string.toast_channel_order_saved, 0).show();
                    }
                    // The default help is shown only when focusedIndex is -1; any other index
                    // leaves the help untouched.
                    if (channelVisibilityListFragment.focusedIndex == -1) {
                        channelVisibilityListFragment.showDefaultHelp();
                        return;
                    }
                    return;
                }
                return;
            default:
                boolean saveFlag = this.saveFlag;
                try {
                    // In favorites mode a missing session ends the load early and posts code 1.
                    // The non-favorites path makes no session check.
                    if (saveFlag && !channelVisibilityListFragment.hasSession()) {
                        recyclerView.post(new ChannelToggleTask(channelVisibilityListFragment, recyclerView, position, 1));
                        return;
                    }
                    GroupDao groupDao;
                    // The group is looked up only outside favorites mode and when groupDao is set.
                    // Otherwise groupById stays null, isCustom is false and the group's channels
                    // are loaded.
                    GroupEntity groupById = (saveFlag || (groupDao = channelVisibilityListFragment.groupDao) == null) ? null : groupDao.getGroupById(channelVisibilityListFragment.groupId);
                    boolean isCustom = groupById != null && groupById.isCustom;
                    List loadGroupEntries = saveFlag ? channelVisibilityListFragment.loadFavorites() : isCustom ? channelVisibilityListFragment.loadGroupEntries() : channelVisibilityListFragment.loadGroupChannels();
                    recyclerView.post(new DeferredFragmentTask(channelVisibilityListFragment, recyclerView, position, saveFlag, loadGroupEntries, isCustom));
                    return;
                } catch (Exception e) {
                    // An exception from the lookup or any loader is turned into a posted
                    // ChannelToggleTask with code 2 instead of propagating.
                    recyclerView.post(new ChannelToggleTask(channelVisibilityListFragment, recyclerView, position, 2));
                    return;
                }
        }
    }
}
