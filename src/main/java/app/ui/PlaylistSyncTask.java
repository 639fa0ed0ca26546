/*
 * A Runnable with two jobs selected by kind. Kind 0 forwards its stored view, grid, adapter,
 * section header, item key and attempt number to MyWaveCardViewHolder.scrollToAndFocus. Kind 1
 * reconciles an Xtream playlist's stored server URLs with a new list. Both constructors reuse the
 * generic fields with different meanings, so each branch casts them back. Kind 1 reports results
 * through one-element arrays that the caller passes in and reads after run() finishes.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistServerUrlDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.content.PlaylistServerUrls;
import app.core.AppUtils;
import app.core.PlaylistUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaylistSyncTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object buffer;
    public final Object list;
    public final Object flags;
    public final Object entities;
    public final Serializable selection;
    public final long playlistId;

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ((MyWaveCardViewHolder) owner).scrollToAndFocus((View) buffer, (RecyclerView) list, (CardAdapter) flags, (SectionId) entities, (String) selection, playlistId);
                return;
            }
            default: {
                PlaylistServerUrls plv = (PlaylistServerUrls) owner;
                int[] result = (int[]) buffer;
                List<String> serverList = (List<String>) list;
                boolean[] previousValue = (boolean[]) flags;
                PlaylistEntity[] playlistRef = (PlaylistEntity[]) entities;
                boolean[] successFlag = (boolean[]) selection;
                PlaylistServerUrlDao serverDao = plv.serverUrlDao;
                PlaylistDao playlistDao = plv.playlistDao;
                PlaylistEntity playlist = playlistDao.findByKey(playlistId);
                // A missing or non-Xtream playlist writes 5 to result[0] and returns without
                // touching the other output arrays.
                if (playlist == null || !AppUtils.isXtreamPlaylist(playlist)) {
                    result[0] = 5;
                    return;
                }
                ArrayList existing = serverDao.findByPlaylist(playlistId);
                List<String> existingUrls = PlaylistServerUrls.toUrlStrings(existing);
                boolean emptyServers = existing.isEmpty();
                // pure is false when some stored rows yield no URL string, and such a list is
                // always rewritten.
                boolean pure = existing.size() == existingUrls.size();
                if (existingUrls.isEmpty()) {
                    String fallback = PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
                    existingUrls = fallback != null ? Collections.singletonList(fallback) : Collections.emptyList();
                }
                // Missing rows, unconverted rows or a count mismatch mark the list as changed
                // without comparing entries.
                boolean changed = emptyServers || !pure || existingUrls.size() != serverList.size();

                if (!changed) {
                    boolean differs = false;
                    // When the counts match, entries are compared in order with isSameUrl, so the
                    // same URLs in a different order still count as a change.
                    for (int i = 0; i < existingUrls.size(); i++) {
                        if (!PlaylistUtils.isSameUrl(existingUrls.get(i), serverList.get(i))) {
                            differs = true;
                            break;
                        }
                    }
                    changed = differs;
                }

                String currentUrl = PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
                // Keeps the playlist's current server if the new list holds an equivalent URL, and
                // otherwise falls back to the first entry. serverList must therefore not be empty,
                // or get(0) throws.
                String effectiveUrl = PlaylistServerUrls.findEquivalentUrl(currentUrl, serverList);
                if (effectiveUrl == null) {
                    effectiveUrl = serverList.get(0);
                }

                // The playlist row is written only when its URL actually changes.
                if (!PlaylistUtils.isSameUrl(playlist.getServerUrl(), effectiveUrl)) {
                    playlist.setServerUrl(effectiveUrl);
                    playlistDao.savePlaylist(playlist);
                }

                if (changed) {
                    // Old rows are deleted before the new ones are saved, so the playlist ends up
                    // holding exactly the new list; invalidateSnapshot is then called on the
                    // database.
                    serverDao.deleteByPlaylist(playlistId);
                    serverDao.saveAll2(PlaylistServerUrls.toEntities(playlistId, serverList));
                    PlaylistServerUrls.invalidateSnapshot(plv.database);
                }

                previousValue[0] = changed;
                playlistRef[0] = playlist;
                // Reached only when every step above has completed, so the caller can use this
                // flag to tell whether the sync finished.
                successFlag[0] = true;
                return;
            }
        }
    }

    public PlaylistSyncTask(PlaylistServerUrls owner, long playlistId, int[] result,
        List<String> serverList, boolean[] previousValue, PlaylistEntity[] playlistRef,
        boolean[] successFlag) {
        this.kind = 1;
        this.owner = owner;
        this.playlistId = playlistId;
        this.buffer = result;
        this.list = serverList;
        this.flags = previousValue;
        this.entities = playlistRef;
        this.selection = successFlag;
    }

    /**
     * In this form, playlistId carries the attempt number and selection carries the item key.
     */
    public PlaylistSyncTask(MyWaveCardViewHolder owner, View button, RecyclerView grid, CardAdapter adapter, SectionId sectionHeader, String itemKey, long attempt) {
        this.kind = 0;
        this.owner = owner;
        this.buffer = button;
        this.list = grid;
        this.flags = adapter;
        this.entities = sectionHeader;
        this.selection = itemKey;
        this.playlistId = attempt;
    }

}
