/*
 * A Runnable whose mode picks one of three fragment updates. Mode 0 applies loaded movie and TV
 * groups to MyWaveSettingsFragment. Mode 1 applies group titles and lock flags to
 * GroupVisibilityListFragment. Mode 2, reached through default, times an Xtream account request
 * for PlaylistGeneralFragment. Modes 0 and 1 drop results whose generation, profile or playlist no
 * longer match the fragment's current request. Mode 2 blocks on the request and posts its outcome
 * through the fragment's mainHandler.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wavetvplayer.R;

import account.ParentalLockManager;
import account.PremiumManager;
import app.epg3.ItemSnapshot;
import app.epg3.PlaylistStatusTask;
import app.epg3.SpeedResultTask;
import app.mywave.MyWaveUtils;
import app.jaldavik.JaldaVik;
import app.ratings.XtreamApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResultUpdateTask implements Runnable {
    public final int mode;
    public final Fragment target;
    public final int index;
    public final long keyA;
    public final long keyB;
    public final Object payload;
    public final Object extra;

    @Override
    public void run() {
        switch (mode) {
            case 1: {
                GroupVisibilityListFragment t = (GroupVisibilityListFragment) target;
                int generation = index;
                long profileId = keyA;
                long playlistId = keyB;
                Map<String, Boolean> lockedMap = (Map<String, Boolean>) payload;
                ArrayList<ItemSnapshot> groupTitles = (ArrayList<ItemSnapshot>) extra;
                ArrayList<ItemSnapshot> items = t.items;
                // Stale requests, and fragments without an adapter, are ignored.
                if (!t.isCurrentRequest(generation, profileId, playlistId) || t.adapter == null) {
                    return;
                }
                // A null map is stored as empty, so the cache always holds an entry after a load.
                Map<String, Boolean> resolvedMap = lockedMap != null ? lockedMap : java.util.Collections.emptyMap();
                ParentalLockManager lockManager = ParentalLockManager.getInstance(t.requireContext());
                // The key joins the two ids, so profile 3 and playlist 42 give "3:42". A
                // ConcurrentHashMap copy is stored, so later changes to lockedMap do not reach the
                // cache.
                String cacheKey = profileId + ":" + playlistId;
                lockManager.lockCache.put(cacheKey, new ConcurrentHashMap<>(resolvedMap));
                if (t.adapter == null) {
                    return;
                }
                // Items are replaced in place, then the whole list is redrawn.
                items.clear();
                items.addAll(groupTitles);
                t.adapter.notifyDataSetChanged();
                t.updateToggleButton();
                t.setVisibilityState(items.isEmpty() ? 6 : 5);
                JaldaVik.beginTransition(t, profileId, playlistId);
                return;
            }
            default: {
                PlaylistGeneralFragment t = (PlaylistGeneralFragment) target;
                XtreamApiClient xtreamClient = (XtreamApiClient) payload;
                long oldPlaylistId = keyA;
                long newPlaylistId = keyB;
                int generation = index;
                View v = (View) extra;
                try {
                    long start = System.currentTimeMillis();
                    // get() blocks until the account request finishes, so elapsed is the full
                    // round trip as measured by wall-clock time on this thread.
                    xtreamClient.getAccountInfo().get();
                    long elapsed = System.currentTimeMillis() - start;
                    int speedRes;
                    // Sorts the time into buckets at 500, 1000 and 2000 ms. For example, 750 ms
                    // selects text_bon, and exactly 2000 ms selects text_lent.
                    if (elapsed < 500) {
                        speedRes = R.string.text_excellent;
                    } else if (elapsed < 1000) {
                        speedRes = R.string.text_bon;
                    } else if (elapsed < 2000) {
                        speedRes = R.string.text_moyen;
                    } else {
                        speedRes = R.string.text_lent;
                    }
                    t.mainHandler.post(new SpeedResultTask(t, oldPlaylistId, newPlaylistId, generation, v, speedRes, elapsed));
                } catch (Exception ignored) {
                    t.mainHandler.post(new PlaylistStatusTask(t, oldPlaylistId, newPlaylistId, generation, v, 2));
                }
                return;
            }
            case 0: {
                MyWaveSettingsFragment t = (MyWaveSettingsFragment) target;
                int generation = index;
                long profileId = keyA;
                long playlistId = keyB;
                List<GroupEntity> movieGroups = (List<GroupEntity>) payload;
                List<GroupEntity> tvGroups = (List<GroupEntity>) extra;
                // Nothing is applied to a fragment that is detached, hidden or has no view.
                if (!t.isAdded() || t.isHidden() || t.getView() == null) {
                    return;
                }
                // Results are also dropped when a newer load has started or the active profile or
                // playlist has changed since.
                if (generation != t.loadGeneration
                    || t.playlistSource.getActiveUserId() != profileId
                    || t.playlistSource.getActivePlaylistId() != playlistId) {
                    return;
                }
                Context appContext = t.requireContext().getApplicationContext();
                boolean premium = false;
                // A RuntimeException from the premium check counts as not premium, and non-premium
                // users get empty group lists.
                try {
                    premium = PremiumManager.getInstance(appContext).isSupported();
                } catch (RuntimeException ignored) {
                }
                t.movieGroups = premium ? movieGroups : Collections.emptyList();
                t.tvGroups = premium ? tvGroups : Collections.emptyList();
                // The config is reloaded before bindSettings, so the bind sees the latest saved
                // settings.
                t.mySettings = MyWaveUtils.loadMyWaveConfig(t.requireContext());
                t.bindSettings();
                return;
            }
        }
    }

    /**
     * Fixes mode 2. index holds the caller's groupContextHash here, which run() reads as the
     * generation.
     */
    public ResultUpdateTask(PlaylistGeneralFragment target, XtreamApiClient request, long oldPlaylistId,
        long newPlaylistId, int groupContextHash, View v) {
        this.mode = 2;
        this.target = target;
        this.payload = request;
        this.keyA = oldPlaylistId;
        this.keyB = newPlaylistId;
        this.index = groupContextHash;
        this.extra = v;
    }

    /**
     * General form for modes 0 and 1; any mode other than 0 or 1 runs the timing branch.
     */
    public ResultUpdateTask(Fragment target, int generation, long profileId, long playlistId,
        Object payload, List extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = generation;
        this.keyA = profileId;
        this.keyB = playlistId;
        this.payload = payload;
        this.extra = extra;
    }
}
