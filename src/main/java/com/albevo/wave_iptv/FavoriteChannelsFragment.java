/*
 * Shows a list of channels in a RecyclerView and starts loading it in the background. onCreateView
 * inflates the group-list layout and attaches a sticky-focus layout manager and the adapter. Only
 * if the premium check passes does it queue a background task with the active user and playlist
 * ids and this fragment; otherwise it empties channels and refreshes the adapter. channels and
 * channelIds hold shared state, and collectChannelIds rebuilds the id list from channels in their
 * current order.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.source.preload.BackgroundTask;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import app.ui2.MultiTypeAdapter;

import app.core.BackgroundExecutor;

import app.dao.SessionUpdateHelper;

import account.PremiumManager;
import account.SessionManager;

import java.util.ArrayList;

public class FavoriteChannelsFragment extends Fragment {

    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public final ArrayList<ChaineTVEntity> channels = new ArrayList<>();
    public SessionUpdateHelper updateHelper;
    public final ArrayList<Integer> channelIds = new ArrayList<>();
    public boolean loaded = false;
    public boolean orderChanged;
    public int selectedIndex = -1;
    public GroupManagementFragment parentGroupFragment;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        // The result is unused: the call throws IllegalStateException when the fragment has no
        // context, so the setup below runs only while the fragment is attached.
        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(4);
        layoutManager.setAnchorRatio(0.5f);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that item changes never change the RecyclerView's own size, so adapter updates
        // do not force a new layout of the parent.
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter(this);
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            // With change animations off and a zero change duration, a rebound row updates at once
            // instead of cross-fading, while moves still animate over 150 ms.
            itemAnimator.setChangeDuration(0L);
            itemAnimator.setMoveDuration(150L);
            if (itemAnimator instanceof DefaultItemAnimator) {
                ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }

        updateHelper = new SessionUpdateHelper(requireContext(), 13);
        // Null when the fragment is not nested in a GroupManagementFragment.
        parentGroupFragment = getParentFragment() instanceof GroupManagementFragment
                ? (GroupManagementFragment) getParentFragment()
                : null;

        boolean supported;
        // Any RuntimeException from the check counts as not supported, so the fragment falls back
        // to the empty list instead of crashing.
        try {
            supported = isAdded() && PremiumManager.getInstance(requireContext()).isSupported();
        } catch (RuntimeException ignored) {
            supported = false;
        }
        if (supported) {
            long userId = SessionManager.getInstance(requireContext()).getActiveUserId();
            long playlistId = SessionManager.getInstance(requireContext()).getActivePlaylistId();
            BackgroundExecutor.execute(new BackgroundTask(4, userId, playlistId, this));
            return view;
        }

        // Without support no load is started; the list is emptied and the adapter redrawn.
        channels.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    /**
     * Clears the ids first, so a second call does not append; channelIds then matches channels one
     * for one, in the same order.
     */
    public final void collectChannelIds() {
        channelIds.clear();
        for (ChaineTVEntity c : channels) {
            channelIds.add(c.id);
        }
    }

}
