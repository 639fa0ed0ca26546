/*
 * Holds four separate roles behind Object-typed fields that each method casts to what it needs:
 * publishing preview channels and programs to the Android TV home screen, moving and toggling
 * items in a settings list with the D-pad, saving a chosen external or trailer player, and linking
 * a TabLayout to a ViewPager2. Publishing runs through publishPlaylist, which loads existing
 * channels with loadChannelMap, moves the default key with chooseDefaultChannel, creates or
 * updates one channel and its programs per group, removes channels of groups that are gone, and
 * records the published user and playlist ids. The isError field is shared state: helpers set it
 * on provider failures instead of throwing, and callers check it after each step and fall back to
 * syncChannels, clearAll or refreshOrClear. PublishedIdStore keeps channel ids, program ids and
 * content fingerprints so a later run can update rows in place and skip unchanged programs. Each
 * method expects the fields to be set for its own role.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.tv.TvContract;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wavetvplayer.R;

import app.epg3.PublishedIdStore;
import androidx.core.content.ContextCompat;
import app.epg3.TabSelectedDispatcher;
import app.epg3.PreferenceRefreshTask2;
import app.epg3.ChannelCountTask;

import app.dao.AppDaoImpl;


import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.playback.TimedValue;

import okhttp3.Response;

import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.connection.ExchangeFinder;
import okhttp3.internal.connection.RealCall;
import okhttp3.internal.connection.RealConnection;

import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

import app.tabs.TabLayoutPageListener;

import app.watchnext.ResumeRequest;
import app.watchnext.ProgramItem;
import app.watchnext.TvHomeSync;

import androidx.tvprovider.media.tv.PreviewChannel;
import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat.PreviewPrograms;

import util.PlayerPickCallback;
import app.core.PlayerIntents;

/**
 * Implements FocusNavigator for the list role and PlayerPickCallback for the player role; the
 * publishing and tab methods are plain public methods.
 */
public final class ChannelSync implements FocusNavigator, PlayerPickCallback {

    /**
     * In the publishing role these four hold the application Context, a PreviewChannelHelper, a
     * PublishedIdStore and an AppDaoImpl; in the tab role a TabLayout, a ViewPager2, a
     * ChannelCountTask and, after attach, the pager's adapter; in the list role the item list, a
     * one-slot adapter array, a one-slot moving index and the settings fragment.
     */
    public Object context;
    public Object channelData;
    public Object prefs;
    public Object channelsDao;
    /**
     * Publishing failure flag, set by helpers and read after each step; the tab role uses it as
     * the attached flag, the list role as permission to toggle items with DPAD_RIGHT, and the
     * player role as the trailer choice.
     */
    public boolean isError;

    public ChannelSync(Context context) {
        // Keeping the application context means an Activity passed in is not retained by the
        // helpers built here.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        this.channelData = new PreviewChannelHelper(applicationContext);
        this.prefs = new PublishedIdStore(applicationContext, 1);
        this.channelsDao = new AppDaoImpl(applicationContext);
    }

    /**
     * Only channelsDao gets the name; the other fields stay null and isError false.
     */
    public static ChannelSync forName(String name) {
        return new ChannelSync(null, null, null, false, name, null);
    }

    /**
     * Handles a D-pad key for the item at position and returns true when the key is consumed.
     * moving[0] holds the index being moved, or -1 for none; UP and DOWN hand a move of -1 or +1
     * to the fragment, RIGHT flips the item's enabled flag, CENTER and ENTER pick up or drop, BACK
     * and LEFT cancel a move.
     */
    @Override
    public boolean isItemEnabled(int position, int keyCode) {
        MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) channelsDao;
        ArrayList items = (ArrayList) context;
        int[] moving = (int[]) prefs;
        // An out-of-range position, such as items.size(), leaves every key unhandled before any
        // item is read.
        if (position < 0 || position >= items.size()) {
            return false;
        }
        // The adapter slot may still hold null, so every branch that uses it checks first.
        SectionOrderAdapter adapter = ((SectionOrderAdapter[]) channelData)[0];
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return adapter != null && MyWaveSettingsFragment.moveSelectedItem(fragment, position, -1, moving, items, adapter);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return adapter != null && MyWaveSettingsFragment.moveSelectedItem(fragment, position, 1, moving, items, adapter);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Toggling needs the isError flag set and no move in progress; while an item is
                // picked up, RIGHT is not consumed.
                if (isError && moving[0] == -1) {
                    ((SortOption) items.get(position)).enabled ^= true;
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // picks the item up for moving, or drops it again
                if (adapter != null) {
                    int current = moving[0];
                    // Example: with moving[0] at -1, ENTER on 3 picks up item 3 and highlights it;
                    // ENTER on 3 again drops it back to -1; ENTER on 5 while 3 is held changes
                    // nothing.
                    if (current == -1) {
                        moving[0] = position;
                        adapter.setSelectedPosition(position);
                        return true;
                    }
                    if (current == position) {
                        moving[0] = -1;
                        adapter.setSelectedPosition(-1);
                        return true;
                    }
                }
                // Consumed even without an adapter or while another item is held, so ENTER never
                // passes through to the caller.
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With nothing picked up the key is not consumed and passes on to the caller.
                if (moving[0] == -1) {
                    return false;
                }
                moving[0] = -1;
                if (adapter != null) {
                    adapter.setSelectedPosition(-1);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Saves the chosen player under the trailer keys or the external-player keys, chosen by the
     * flag in isError, once the fragment's guarded action allows it, then rebinds the label and
     * icon to the new choice.
     */
    @Override
    public void onPlayerPicked(ResolveInfo info) {
        PreferencesFragment fragment = (PreferencesFragment) channelsDao;
        TextView label = (TextView) context;
        ImageView icon = (ImageView) channelData;
        boolean forTrailer = isError;
        // When runGuardedAction returns false nothing is saved and the views are not rebound; the
        // PreferenceRefreshTask2 is built from this instance, the same views and the same flag.
        if (!fragment.runGuardedAction(null, new PreferenceRefreshTask2(this, label, icon, forTrailer, 0))) {
            return;
        }
        Context appContext = (Context) prefs;
        if (forTrailer) {
            PlayerIntents.savePlayer(appContext, "pref_trailer_player_package", "pref_trailer_player_activity", info);
        } else if (info.activityInfo == null) {
            PlayerIntents.clearExternalPlayer(appContext);
        } else {
            PlayerIntents.savePlayer(appContext, "pref_external_player_package", "pref_external_player_activity", info);
        }
        fragment.bindExternalPlayer(icon, label, forTrailer);
    }

    /**
     * Same pick-up and drop rule as ENTER in isItemEnabled, without a range check; a position
     * other than the held one is ignored while something is held.
     */
    @Override
    public void select(int position) {
        SectionOrderAdapter adapter = ((SectionOrderAdapter[]) channelData)[0];
        if (adapter != null) {
            int[] moving = (int[]) prefs;
            int current = moving[0];
            if (current == -1) {
                moving[0] = position;
                adapter.setSelectedPosition(position);
                return;
            }
            if (current == position) {
                moving[0] = -1;
                adapter.setSelectedPosition(-1);
            }
        }
    }

    /**
     * Sets the item's enabled flag to checked rather than toggling it; out-of-range positions are
     * ignored and the adapter, if present, redraws only that row.
     */
    @Override
    public void setFocused(int position, boolean checked) {
        ArrayList items = (ArrayList) context;
        if (position >= 0 && position < items.size()) {
            ((SortOption) items.get(position)).enabled = checked;
            RecyclerView.Adapter adapter = ((SectionOrderAdapter[]) channelData)[0];
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Links tabs and pager once: isError marks the attached state, and channelsDao takes the
     * pager's adapter, which must already be set.
     */
    public void attach() {
        TabLayout tabLayout = (TabLayout) context;
        ViewPager2 viewPager = (ViewPager2) channelData;
        if (isError) {
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("TabLayoutMediator is already attached");
            return;
        }
        channelsDao = viewPager.getAdapter();
        if (channelsDao == null) {
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("TabLayoutMediator attached before ViewPager2 has an adapter");
            return;
        }
        // Set only after the adapter check passes, so a refused attach leaves the instance
        // unattached.
        isError = true;
        TabLayoutPageListener pageCallback = new TabLayoutPageListener(tabLayout);
        viewPager.registerOnPageChangeCallback(pageCallback);
        tabLayout.addOnTabSelectedListener(new TabSelectedDispatcher(viewPager, 2));
        androidx.recyclerview.widget.AnyChangeObserver observer = new androidx.recyclerview.widget.AnyChangeObserver(this, 5);
        ((RecyclerView.Adapter) channelsDao).registerAdapterDataObserver(observer);
        // Tabs are built after all listeners are registered; setScrollPosition then moves the
        // indicator to the pager's current page.
        populateTabs();
        tabLayout.setScrollPosition(viewPager.getCurrentItem(), 0.0F, true, true);
    }

    /**
     * Reads every preview channel of this app into a map keyed by internal provider id, in
     * provider order, skipping null entries and empty keys. A failed read sets isError and returns
     * an empty map, so callers must check isError before trusting an empty result.
     */
    public LinkedHashMap<String, PreviewChannel> loadChannelMap() {
        LinkedHashMap<String, PreviewChannel> channelMap = new LinkedHashMap<>();
        List<PreviewChannel> existingChannels;
        try {
            existingChannels = ((PreviewChannelHelper) channelData).getAllChannels();
        } catch (Exception e) {
            isError = true;
            return channelMap;
        }
        for (int i = 0, size = existingChannels.size(); i < size; i++) {
            PreviewChannel entry = existingChannels.get(i);
            if (entry == null) {
                continue;
            }
            String key = entry.getInternalProviderId();
            if (!TextUtils.isEmpty(key)) {
                PreviewChannel previous = channelMap.get(key);
                // duplicates keep the older channel and drop the newer one
                if (previous != null && previous.getId() != entry.getId()) {
                    // Example: ids 12 and 7 under key "a" keep 7, save 7 as the channel id for "a"
                    // and delete 12; since the ids differ and the smaller one wins,
                    // deleteChannel's rule that the deleted id is greater is met whenever the kept
                    // id is positive.
                    PreviewChannel winner = previous.getId() <= entry.getId() ? previous : entry;
                    PreviewChannel loser = winner == previous ? entry : previous;
                    channelMap.put(key, winner);
                    ((PublishedIdStore) prefs).saveChannelId(winner.getId(), key);
                    deleteChannel(winner.getId(), loser.getId());
                } else {
                    channelMap.put(key, entry);
                }
            }
        }
        return channelMap;
    }

    /**
     * Deletes channel channelIdToDelete only when keepChannelId is positive and the doomed id is
     * strictly greater; (5, 9) deletes 9, while (9, 5), (0, 9) or (5, 5) delete nothing and set
     * isError. A provider exception also sets isError rather than propagating.
     */
    public void deleteChannel(long keepChannelId, long channelIdToDelete) {
        if (keepChannelId <= 0 || channelIdToDelete <= keepChannelId) {
            isError = true;
            return;
        }
        try {
            ((Context) context).getContentResolver()
                    .delete(TvContract.buildChannelUri(channelIdToDelete), null, null);
        } catch (Exception e) {
            isError = true;
        }
    }

    /**
     * Deletes every preview program of channel canal, leaving the channel row in place; each
     * deleted program's id is dropped from the store and, when fromSave is true, its fingerprint
     * too. The cancel check runs before the query and before each program.
     */
    public void removeChannels(long canal, boolean fromSave, boolean force) {
        PublishedIdStore channelStore = (PublishedIdStore) this.prefs;
        if (isCancelled(force)) {
            return;
        }
        // A failed query sets isError and gives an empty or partial map, so the loop may delete
        // nothing.
        HashMap<String, Long> inputSourceToPublishedChannelIds = queryChannelIds(canal);
        for (Map.Entry<String, Long> entry : inputSourceToPublishedChannelIds.entrySet()) {
            if (isCancelled(force)) {
                return;
            }
            try {
                long programId = entry.getValue();
                ((Context) context).getContentResolver()
                        .delete(ContentUris.withAppendedId(PreviewPrograms.CONTENT_URI, programId), null, null);
                channelStore.removeProgramId(entry.getKey());
                if (fromSave) {
                    channelStore.removeFingerprint(entry.getKey());
                }
            } catch (Exception e) {
                // A failed delete skips the store updates for that program, so its stored id
                // remains, and the loop continues with the next one.
                isError = true;
            }
        }
    }

    /**
     * Removes the programs of channel canal and, for any key but the default, the channel row and
     * its stored id; the default channel is kept and its id saved again. The canales flag is the
     * force flag passed to isCancelled.
     */
    public void removeChannelByKey(long canal, boolean canales, String key) {

        PublishedIdStore store = (PublishedIdStore) this.prefs;
        if (isCancelled(canales)) return;
        if ("waveo_default".equals(key)) {
            removeChannels(canal, true, canales);
            if (isCancelled(canales)) return;
            store.saveChannelId(canal, key);
            return;
        }
        removeChannels(canal, true, canales);
        if (isCancelled(canales)) return;
        try {
            ((Context) context).getContentResolver()
                    .delete(TvContract.buildChannelUri(canal), null, null);
            // The channel_id_ entry is removed only after the provider delete returns; on an
            // exception it stays and isError is set.
            store.prefs.edit().remove("channel_id_" + key).apply();
        } catch (Exception ignored) {
            isError = true;
        }
    }

    /**
     * Unpublishes content: every channel loses its programs, every non-default channel is deleted,
     * and the default channel stays with its id kept. Off a Leanback TV only the store is reset;
     * without a TV provider isError is set and nothing changes.
     */
    public void syncChannels(boolean force) {

        Context ctx = (Context) context;
        PublishedIdStore store = (PublishedIdStore) this.prefs;
        if (isCancelled(force)) return;
        if (!TvHomeSync.isLeanbackTv(ctx)) {
            if (isCancelled(force)) return;
            store.resetChannels();
            return;
        }
        if (!TvHomeSync.hasTvProvider(ctx)) {
            isError = true;
            return;
        }
        // Cleared here so that a true value after loadChannelMap comes from this run.
        isError = false;
        LinkedHashMap<String, PreviewChannel> canales = loadChannelMap();
        if (isError || isCancelled(force)) return;

        // chooseDefaultChannel may rekey the map and return the channel that held the default key
        // before; with 4 under "x" and 9 under the default key, 4 becomes the default and 9 is
        // returned.
        long canalPrincipal = chooseDefaultChannel(canales);

        if (isCancelled(force)) return;
        PreviewChannel entryPrincipal = canales.get("waveo_default");
        // The displaced channel has left the map, so it is emptied and deleted here; its id is
        // larger than the new default's, as deleteChannel requires.
        if (entryPrincipal != null && canalPrincipal > 0) {
            removeChannels(canalPrincipal, true, force);
            if (isCancelled(force)) return;
            deleteChannel(entryPrincipal.getId(), canalPrincipal);
        }

        for (Map.Entry<String, PreviewChannel> entry : canales.entrySet()) {
            if (isCancelled(force)) return;
            if ("waveo_default".equals(entry.getKey())) {
                removeChannels(entry.getValue().getId(), true, force);
            } else {
                removeChannelByKey(entry.getValue().getId(), force, entry.getKey());
            }
        }

        if (isCancelled(force)) return;
        // The store is reset only after an error-free run, and the default channel's id is written
        // back after the reset.
        if (!isError) {
            store.resetChannels();
        }
        if (entryPrincipal != null && entryPrincipal.getId() > 0) {
            store.saveChannelId(entryPrincipal.getId(), "waveo_default");
        }
    }

    /**
     * Deletes the programs of every channel but keeps all channel rows, then resets the whole
     * store if nothing failed. Unlike syncChannels it passes no force flag, so no step can be
     * cancelled.
     */
    public void clearAll() {

        PublishedIdStore channelStore = (PublishedIdStore) this.prefs;
        Context ctx = (Context) context;
        if (!TvHomeSync.isLeanbackTv(ctx)) {
            channelStore.resetAll();
            return;
        }
        if (!TvHomeSync.hasTvProvider(ctx)){
            isError = true;
            return;
        }

        isError = false;
        LinkedHashMap<String, PreviewChannel> channelsMap = loadChannelMap();
        if (isError) {
            return;
        }

        for (PreviewChannel entry : channelsMap.values()) {
            if (entry == null) continue;
            removeChannels(entry.getId(), false,false);
        }
        if (!isError) {
            channelStore.resetAll();
        }
    }

    /**
     * Reports cancellation only when the flag is true and TvHomeSync.isAccountReady returns true,
     * and then also sets isError. With the flag false it never cancels, so the syncChannels(false)
     * fallbacks in publishPlaylist run to the end.
     */
    public boolean isCancelled(boolean canales){
        if (canales && TvHomeSync.isAccountReady((Context) context)) {
            isError = true;
            return true;
        }
        return false;
    }


    /**
     * Publishes the rows from AppDaoImpl.buildRows as one channel per group with its programs, in
     * three passes: create or update channels and programs, remove channels of vanished groups,
     * then record the published ids. Returns true only when a full publish succeeds while keeping
     * the curated default channel; every early exit returns false.
     */
    @SuppressWarnings("unchecked")
    public boolean publishPlaylist(String url, boolean progO, boolean preparerError) {
        PublishedIdStore store = (PublishedIdStore) this.prefs;
        AppDaoImpl dao = (AppDaoImpl) this.channelsDao;
        // Reset so the checks below see only this run's errors.
        isError = false;
        Context ctx = (Context) context;
        if (!TvHomeSync.isLeanbackTv(ctx)) return false;
        if (!TvHomeSync.hasTvProvider(ctx)) {
            isError = true;
            return false;
        }
        // If TV home cannot be enabled or the account check fails, existing content is unpublished
        // through syncChannels(false).
        if (!TvHomeSync.ensureTvHomeEnabled(ctx) || !TvHomeSync.isAccountReady(ctx)) {
            syncChannels(false);
            return false;
        }
        TimedValue estado;
        if (preparerError) {
            estado = dao.buildRows(true);
        } else {
            estado = dao.buildRows(false);
        }
        // buildRows packs its result in a TimedValue: expiresAt is read as the playlist id,
        // updatedAt as the user id, pinned as a stop flag and value as the group list.
        long playlistId = estado.expiresAt;
        long userId = estado.updatedAt;

        if (!TvHomeSync.isAccountReady(ctx)) {
            syncChannels(false);
            return false;
        }
        // A pinned result or a -1 id clears the programs of every channel.
        if (estado.pinned || userId == -1 || playlistId == -1) {
            clearAll();
            return false;
        }
        List<ResumeRequest> grupos = (List<ResumeRequest>) estado.value;
        SharedPreferences prefs = store.prefs;
        // True only when both ids equal the ones the last complete publish stored in PASS 3.
        boolean esMismoConfig = (prefs.getLong("published_user_id", -1) == userId
                && prefs.getLong("published_playlist_id", -1) == playlistId);
        // An empty group list unpublishes through syncChannels rather than keeping the old groups.
        if (grupos.isEmpty()) {
            syncChannels(false);
            return false;
        }
        LinkedHashMap<String, PreviewChannel> canales = loadChannelMap();
        if (isError) {
            refreshOrClear(estado.updatedAt, estado.expiresAt, esMismoConfig);
            return false;
        }
        // Rows built with true are kept only when a default channel exists and the ids match the
        // last publish; otherwise they are rebuilt with false and every check above is repeated on
        // the new result.
        boolean preservarDefaultCurado = preparerError && canales.containsKey("waveo_default") && esMismoConfig;
        if (preparerError && !preservarDefaultCurado) {
            estado = dao.buildRows(false);
            playlistId = estado.expiresAt;
            userId = estado.updatedAt;
            if (!TvHomeSync.isAccountReady(ctx)) {
                syncChannels(false);
                return false;
            }
            if (estado.pinned || userId == -1 || playlistId == -1) {
                clearAll();
                return false;
            }
            grupos = (List<ResumeRequest>) estado.value;
            if (grupos.isEmpty()) {
                syncChannels(false);
                return false;
            }
            prefs = store.prefs;
            esMismoConfig = (prefs.getLong("published_user_id", -1) == userId
                    && prefs.getLong("published_playlist_id", -1) == playlistId);
        }
        // Read again in both branches so the ids and groups below always come from the last
        // buildRows result.
        grupos = (List<ResumeRequest>) estado.value;
        playlistId = estado.expiresAt;
        userId = estado.updatedAt;
        // isPairValid is checked before, during and after the passes, so a pair that stops being
        // valid mid-run clears all programs.
        if (!dao.isPairValid(userId, playlistId)) {
            clearAll();
            return false;
        }

        // A channel displaced from the default key is deleted only after the default group's own
        // channel has been synced, inside the loop.
        long channelToDelete = chooseDefaultChannel(canales);

        if (isError) {
            refreshOrClear(estado.updatedAt, estado.expiresAt, esMismoConfig);
            return false;
        }

        // PASS 1: Create/update ALL canales (grupos)
        HashSet<String> grupoKeys = new HashSet<>();

        for (ResumeRequest grupo : grupos) {
            if (!TvHomeSync.isAccountReady(ctx)) {
                syncChannels(false);
                return false;
            }
            if (!dao.isPairValid(userId, playlistId)) {
                clearAll();
                return false;
            }
            String grupoKey = grupo.providerId;
            ArrayList<ProgramItem> programas = grupo.items;

            // Collected so PASS 2 keeps every channel whose key a group still uses.
            grupoKeys.add(grupoKey);
            PreviewChannel entry = canales.get(grupoKey);
            PreviewChannelHelper bridge = (PreviewChannelHelper) channelData;

            boolean ok = true;
            // Create/update channel
            long savedChannelId = -1;
            // ok turns false only when the account check fails here; then no channel is touched
            // and the group ends in syncChannels.
            if (!TvHomeSync.isAccountReady(ctx)) {
                ok = false;
            } else if (TvHomeSync.isAccountReady(ctx)) {
                // The launcher icon is drawn into a bitmap at its own size, using 160 by 160
                // pixels for any dimension that is zero or unknown; a failure publishes the
                // channel without a logo.
                Drawable drawable = ContextCompat.getDrawable(ctx, R.mipmap.ic_launcher);
                if (drawable == null) {
                    drawable = ctx.getApplicationInfo().loadIcon(ctx.getPackageManager());
                }
                Bitmap logoContent;
                if (drawable != null) {
                    int intrinsicWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 160;
                    int intrinsicHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 160;
                    try {
                        logoContent = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(logoContent);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    } catch (Exception e) {
                        logoContent = null;
                    }
                } else {
                    logoContent = null;
                }
                PreviewChannel.Builder channelBuilder = new PreviewChannel.Builder();
                channelBuilder.setDisplayName(grupo.title.toString());
                channelBuilder.setDescription(grupo.description);
                Uri linkUri = Uri.parse(grupo.intentBuilder.toIntent(ctx).toUri(Intent.URI_INTENT_SCHEME));
                channelBuilder.setAppLinkIntentUri(linkUri);
                channelBuilder.setInternalProviderId(grupoKey);
                channelBuilder.setLogo(logoContent);
                // build() throws without a name or an app link, without setting isError or cleaning
                // up, so groups already published in this loop stay in the provider.
                PreviewChannel channel = channelBuilder.build();

                // An id from the live map wins; otherwise the id saved under channel_id_ plus the
                // key is tried, which may name a channel no longer in the provider.
                long channelId = entry != null ? entry.getId() : prefs.getLong("channel_id_".concat(grupoKey), -1L);
                boolean createNew = true;
                if (channelId > 0) {
                    // Update existing
                    createNew = false;
                    // If the account check fails here, createNew is already false, so nothing is
                    // written and savedChannelId stays -1.
                    if (TvHomeSync.isAccountReady(ctx)) {
                        try {
                            bridge.updatePreviewChannel(channelId, channel);
                            store.saveChannelId(channelId, grupoKey);
                            // With progO set, an updated channel is also requested as browsable; a
                            // refusal only sets isError.
                            if (progO && TvHomeSync.isAccountReady(ctx)) {
                                try {
                                    TvContract.requestChannelBrowsable(ctx, channelId);
                                } catch (Exception e) {
                                    isError = true;
                                }
                            }
                            savedChannelId = channelId;
                        } catch (Exception e) {
                            // A failed update of a channel found in the provider is an error, but
                            // its id is saved anyway; savedChannelId stays -1 so no programs are
                            // synced for it.
                            if (entry != null) {
                                isError = true;
                                store.saveChannelId(channelId, grupoKey);
                            } else {
                                // the stored id is stale, publish a new channel instead
                                createNew = true;
                            }
                        }
                    }
                }
                if (createNew && TvHomeSync.isAccountReady(ctx)) {
                    try {
                        // The default channel is always requested as browsable, and an exception
                        // there lands in the catch before its id is saved; other new channels are
                        // requested only when progO is set or they have programs, and a refusal
                        // only sets isError.
                        boolean isDefault = "waveo_default".equals(grupoKey);
                        long newId;
                        if (isDefault) {
                            newId = bridge.publishChannel(channel);
                            TvContract.requestChannelBrowsable(ctx, newId);
                        } else {
                            newId = bridge.publishChannel(channel);
                        }
                        // A non-positive id sets isError; savedChannelId then holds it, so the
                        // program step skips this group.
                        if (newId > 0) {
                            store.saveChannelId(newId, grupoKey);
                            if (!isDefault && (progO || !programas.isEmpty()) && TvHomeSync.isAccountReady(ctx)) {
                                try {
                                    TvContract.requestChannelBrowsable(ctx, newId);
                                } catch (Exception e) {
                                    isError = true;
                                }
                            }
                        } else {
                            isError = true;
                        }
                        savedChannelId = newId;
                    } catch (Exception e) {
                        isError = true;
                    }
                }
            }
            long channelId = savedChannelId;

            // Sync programas
            boolean updateOk;
            // With no usable channel id the group's programs are skipped and only the account
            // check decides updateOk.
            if (!ok) {
                updateOk = false;
            } else if (channelId <= 0) {
                updateOk = TvHomeSync.isAccountReady(ctx);
            } else {
                HashMap<String, Long> mapaEsperado = queryChannelIds(channelId);
                // A failed program query sets isError, so no programs are written and the isError
                // check after the sync ends the publish.
                if (isError) {
                    updateOk = TvHomeSync.isAccountReady(ctx);
                } else {
                    updateOk = true;
                    boolean stopped = false;
                    HashSet<String> claves_en = new HashSet<>();
                    for (ProgramItem programa : programas) {
                        if (!TvHomeSync.isAccountReady(ctx)) {
                            updateOk = false;
                            stopped = true;
                            break;
                        }
                        String clave_prog = programa.key;
                        // The key is recorded before the fingerprint skip, so an unchanged program
                        // is not treated as stale below.
                        claves_en.add(clave_prog);
                        PreviewProgram.Builder program = new PreviewProgram.Builder();
                        program.setChannelId(channelId);
                        program.setType(programa.type);
                        program.setTitle(programa.title);
                        program.setDescription(programa.shortDescription);
                        Uri posterUri = Uri.parse(programa.posterUri);
                        program.setPosterArtUri(posterUri);
                        Uri intentUri = Uri.parse(programa.link.toIntent(ctx).toUri(Intent.URI_INTENT_SCHEME));
                        program.setIntentUri(intentUri);
                        program.setInternalProviderId(clave_prog);
                        program.setWeight(programa.weight);
                        if (programa.durationMillis > 0L) {
                            // Durations are clamped to int range: 3,000,000,000 ms becomes
                            // 2,147,483,647.
                            int duration = (int) Math.min((long) Integer.MAX_VALUE, programa.durationMillis);
                            program.setDurationMillis(duration);
                        }
                        PreviewProgram entryProg = program.build();
                        ContentValues values = entryProg.toContentValues();
                        // These three columns are dropped so the fingerprint depends only on the
                        // program's content; the insert below still uses the full values.
                        values.remove("_id");
                        values.remove("channel_id");
                        values.remove("browsable");
                        // unchanged programs are skipped by comparing content fingerprints
                        String fingerprint = Integer.toHexString(values.toString().hashCode());
                        if (mapaEsperado.containsKey(clave_prog) && TextUtils.equals(fingerprint,
                                store.prefs.getString("suppressed_fingerprint_".concat(clave_prog), null))) {
                            continue;
                        }
                        Long expectedId = mapaEsperado.get(clave_prog);
                        // A known program id is updated in place; otherwise a new row is inserted,
                        // and in both cases the id and fingerprint are stored.
                        if (expectedId != null && expectedId > 0) {
                            if (!TvHomeSync.isAccountReady(ctx)) {
                                updateOk = false;
                                stopped = true;
                                break;
                            }
                            try {
                                bridge.updatePreviewProgram(expectedId, entryProg);
                                store.saveProgramId(expectedId, clave_prog, fingerprint);
                            } catch (Exception e) {
                                isError = true;
                                updateOk = TvHomeSync.isAccountReady(ctx);
                                stopped = true;
                                break;
                            }
                        } else {
                            if (!TvHomeSync.isAccountReady(ctx)) {
                                updateOk = false;
                                stopped = true;
                                break;
                            }
                            try {
                                long created = -1L;
                                try {
                                    created = ContentUris.parseId(ctx.getContentResolver()
                                            .insert(PreviewPrograms.CONTENT_URI, entryProg.toContentValues()));
                                } catch (SecurityException e) {
                                    // a refused insert is handled as a failed one below
                                }
                                // A refused insert leaves created at -1 and stops the sync here
                                // with isError set.
                                if (created <= 0) {
                                    isError = true;
                                    updateOk = TvHomeSync.isAccountReady(ctx);
                                    stopped = true;
                                    break;
                                }
                                store.saveProgramId(created, clave_prog, fingerprint);
                            } catch (Exception e) {
                                isError = true;
                                updateOk = TvHomeSync.isAccountReady(ctx);
                                stopped = true;
                                break;
                            }
                        }
                    }
                    // Stale programs are deleted only after every program was written, so a
                    // stopped run never removes rows it did not reach.
                    if (!stopped) {
                        // Delete stale
                        for (Map.Entry<String, Long> entry_stale : mapaEsperado.entrySet()) {
                            if (!claves_en.contains(entry_stale.getKey())) {
                                try {
                                    long programId = entry_stale.getValue();
                                    ctx.getContentResolver()
                                            .delete(ContentUris.withAppendedId(PreviewPrograms.CONTENT_URI, programId), null, null);
                                } catch (Exception e) {
                                    isError = true;
                                } finally {
                                    // The stored id and fingerprint are dropped in finally, even
                                    // when the provider delete fails.
                                    store.removeProgramId(entry_stale.getKey());
                                    store.removeFingerprint(entry_stale.getKey());
                                }
                            }
                        }
                        updateOk = TvHomeSync.isAccountReady(ctx);
                    }
                }
            }
            // A stopped sync with the account no longer ready unpublishes through syncChannels; an
            // error with the account still ready goes to refreshOrClear below.
            if (!updateOk) {
                syncChannels(false);
                return false;
            }

            if (isError) {
                refreshOrClear(estado.updatedAt, estado.expiresAt, esMismoConfig);
                return false;
            }
            // At the default group, the channel displaced by chooseDefaultChannel is deleted
            // against the default's id; with the default now 4 and 9 displaced, channel 9 is
            // deleted.
            if ("waveo_default".equals(grupoKey) && channelToDelete > 0) {
                PreviewChannel nuevoEntry = canales.get(grupoKey);
                if (nuevoEntry == null) {
                    isError = true;
                    refreshOrClear(estado.updatedAt, estado.expiresAt, esMismoConfig);
                    return false;
                }
                deleteChannel(nuevoEntry.getId(), channelToDelete);
                if (isError) {
                    refreshOrClear(estado.updatedAt, estado.expiresAt, esMismoConfig);
                    return false;
                }
                channelToDelete = -1;
            }
        }

        // A displaced channel still pending means no group used the default key, which counts as a
        // failure.
        if (channelToDelete > 0) {
            isError = true;
            refreshOrClear(estado.updatedAt, estado.expiresAt, esMismoConfig);
            return false;
        }
        // PASS 2: After ALL canales are ready, delete stale canales
        if (!dao.isPairValid(userId, playlistId)) {
            clearAll();
            return false;
        }
        if (!TvHomeSync.isAccountReady(ctx)) {
            syncChannels(false);
            return false;
        }
        // Channels of groups that are gone are removed with their programs and stored ids; the
        // default key and live group keys are skipped.
        for (Map.Entry<String, PreviewChannel> staleEntry : canales.entrySet()) {
            if ("waveo_default".equals(staleEntry.getKey())
                    || grupoKeys.contains(staleEntry.getKey())) continue;
            // While the curated default is kept, only stale resume and favorites channels are removed
            if (preservarDefaultCurado) {
                String k = staleEntry.getKey();
                boolean smartChannel = (k != null && ("waveo_default".equals(k)
                        || k.startsWith("live_resume:") || k.startsWith("live_favorites:")));
                if (!smartChannel) {
                    continue;
                }
            }
            // Passed a false force flag, so removal is never cancelled.
            removeChannelByKey(staleEntry.getValue().getId(), false, staleEntry.getKey());
        }

        // PASS 3: Persist
        if (!TvHomeSync.isAccountReady(ctx)) {
            syncChannels(false);
            return false;
        }
        if (!dao.isPairValid(userId, playlistId)) {
            clearAll();
            return false;
        }
        if (isError) {
            refreshOrClear(estado.updatedAt, estado.expiresAt, esMismoConfig);
            return false;
        }
        // Saved last, so esMismoConfig on the next run matches only after a publish that passed
        // all three passes.
        store.prefs.edit()
                .putLong("published_user_id", userId)
                .putLong("published_playlist_id", playlistId)
                .apply();

        return preservarDefaultCurado;
    }

    /**
     * Recovery after a failed publish: when the ids match the last publish, the pair is valid and
     * the account is ready, only the store is reset and channels stay as published; otherwise the
     * programs of every channel are cleared.
     */
    public void refreshOrClear(long userId, long playlistId, boolean sameConfig) {
        if (sameConfig && ((AppDaoImpl) channelsDao).isPairValid(userId, playlistId)
                && TvHomeSync.isAccountReady((Context) context)) {
            ((PublishedIdStore) prefs).resetAll();
            return;
        }
        // clearAll resets isError at its start, so the flag is set again after it.
        clearAll();
        // The publish still failed, whatever the clearing did.
        isError = true;
    }

    /**
     * Maps internal provider id to program row id for one channel, filtering by the channel query
     * parameter of the preview programs URI. Rows with a missing column, null value or empty key
     * are skipped, and with duplicate keys the later row wins. A null cursor or an exception sets
     * isError and returns what was read so far.
     */
    public HashMap<String, Long> queryChannelIds(long channelId) {
        HashMap<String, Long> map = new HashMap<>();
        String[] projection = {"_id", "internal_provider_id"};
        Uri uri = PreviewPrograms.CONTENT_URI.buildUpon()
                .appendQueryParameter("channel", String.valueOf(channelId)).build();
        try (Cursor cursor = ((Context) context).getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null) {
                isError = true;
                return map;
            }
            int idIndex = cursor.getColumnIndex("_id");
            int keyIndex = cursor.getColumnIndex("internal_provider_id");
            while (cursor.moveToNext()) {
                if (idIndex >= 0 && keyIndex >= 0 && !cursor.isNull(idIndex) && !cursor.isNull(keyIndex)) {
                    String key = cursor.getString(keyIndex);
                    if (!TextUtils.isEmpty(key)) {
                        map.put(key, cursor.getLong(idIndex));
                    }
                }
            }
            return map;
        } catch (Exception e) {
            isError = true;
            return map;
        }
    }

    /**
     * Rebuilds all tabs from the adapter's item count; only the first three get a title and later
     * tabs stay blank. Tabs are added unselected, then the pager's page is selected, clamped to
     * the last tab: page 5 with three tabs selects tab 2.
     */
    public void populateTabs() {
        TabLayout tabLayout = (TabLayout) context;
        tabLayout.removeAllTabs();
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) channelsDao;
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                ChannelCountTask titles = (ChannelCountTask) prefs;
                Context titleContext = titles.activity;
                if (i == 0) {
                    tab.setText(titleContext.getString(R.string.btn_qr_code));
                } else if (i == 1) {
                    tab.setText(titleContext.getString(R.string.identifiants));
                } else if (i == 2) {
                    tab.setText(titleContext.getString(R.string.btn_url_directe));
                }
                tabLayout.addTab(tab, false);
            }
            if (itemCount > 0) {
                int lastTab = tabLayout.getTabCount() - 1;
                int selected = Math.min(((ViewPager2) channelData).getCurrentItem(), lastTab);
                // Selecting only on a change keeps the tab listener from being told of a reselect
                // of the shown tab.
                if (selected != tabLayout.getSelectedTabPosition()) {
                    tabLayout.selectTab(tabLayout.getTabAt(selected), true);
                }
            }
        }
    }

    /** Moves the "waveo_default" key onto the oldest channel; returns the id of the channel it replaced, or -1. */
    public long chooseDefaultChannel(LinkedHashMap<String, PreviewChannel> channels) {
        // The oldest is the smallest positive id in the map; if it already holds the default key
        // nothing changes. Otherwise its old key and stored id are dropped and it is saved under
        // the default key at the map's end: {x:4, default:9} becomes {default:4} and returns 9,
        // while {x:4, y:6} becomes {y:6, default:4} and returns -1.
        PublishedIdStore store = (PublishedIdStore) prefs;
        long replacedId = -1L;
        if (!channels.isEmpty()) {
            Map.Entry<String, PreviewChannel> oldest = null;
            for (Map.Entry<String, PreviewChannel> candidate : channels.entrySet()) {
                if (candidate.getValue() != null && candidate.getValue().getId() > 0L
                        && (oldest == null || candidate.getValue().getId() < oldest.getValue().getId())) {
                    oldest = candidate;
                }
            }
            if (oldest != null) {
                PreviewChannel current = channels.get("waveo_default");
                if (current == null || current.getId() != oldest.getValue().getId()) {
                    if (current != null) {
                        channels.remove("waveo_default");
                        replacedId = current.getId();
                    }
                    String key = oldest.getKey();
                    PreviewChannel value = oldest.getValue();
                    channels.remove(key);
                    channels.put("waveo_default", value);
                    store.prefs.edit().remove("channel_id_" + key).apply();
                    store.saveChannelId(value.getId(), "waveo_default");
                    return replacedId;
                }
            }
        }
        return -1L;
    }

    public ChannelSync(String context, String channelData, String prefs, boolean isError, String channelsDao,
            HashMap options) {
        this.context = context;
        this.channelData = channelData;
        this.prefs = prefs;
        this.isError = isError;
        this.channelsDao = channelsDao;
    }

    /**
     * Tab form: channelsDao stays null until attach stores the pager's adapter, and isError starts
     * false, meaning not attached.
     */
    public ChannelSync(TabLayout tabLayout, ViewPager2 viewPager, ChannelCountTask titles) {
        this.context = tabLayout;
        this.channelData = viewPager;
        this.prefs = titles;
    }

    /**
     * Leaves every field null and isError false; the fields are public, so a role can be assigned
     * after construction.
     */
    public ChannelSync() {}

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
