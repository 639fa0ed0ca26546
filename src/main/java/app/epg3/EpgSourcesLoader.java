/*
 * Runs one of several EpgSourcesAdvancedActivity jobs chosen by mode. Mode 0 collects the
 * matcher's EPG source categories and, from the database, the EPG URLs of the user's playlists,
 * grouped by URL into display items. Mode 1 tallies programmes per source for the current
 * playlist. Both hand their results to the activity through runIfAlive, wrapped in DeferredTask or
 * ActivityMapTask with mode 4. Mode 2 ends a failed save, mode 3 hides the loading overlay, mode 4
 * opens the edit dialog empty, and any other mode shows the QR dialog for receiving an EPG URL.
 */
package app.epg3;

import android.view.View;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment;
import com.albevo.wavetvplayer.R;

import androidx.fragment.app.FragmentManager;
import app.core.PlaylistUtils;
import support.SourceProgramCount;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class EpgSourcesLoader implements Runnable {
    public final int mode;
    public final EpgSourcesAdvancedActivity activity;

    public EpgSourcesLoader(EpgSourcesAdvancedActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Fetched regardless of database state, so categories are posted even when
                // existing sources cannot be read.
                ArrayList categories =
                        activity.matcher.getEpgSources(activity.userId, activity.playlistId, activity.legacyEpgUrl);

                ArrayList existingSources = new ArrayList();
                // With no database or no positive user id, existingSources stays an empty list.
                if (activity.database != null && activity.userId > 0L) {
                    HashMap<Long, String> playlistNames = new HashMap<Long, String>();
                    ArrayList<PlaylistEntity> playlists = null;
                    try {
                        // A failing query is treated as no playlists.
                        playlists = activity.database.playlistDao().findByUser(activity.userId);
                    } catch (Exception ignore) {
                        playlists = null;
                    }
                    if (playlists != null && !playlists.isEmpty()) {
                        for (PlaylistEntity p : playlists) {
                            // Playlists that are null or have a non-positive id are skipped, here
                            // and in the grouping pass.
                            if (p == null || p.playlistId <= 0L) {
                                continue;
                            }
                            // The display name falls back from the trimmed name, to the trimmed
                            // username, to a localized string containing the playlist id.
                            String name = EpgSourcesAdvancedActivity.trimToNull(p.name);
                            if (!EpgSourcesAdvancedActivity.isNotBlank(name)) {
                                name = EpgSourcesAdvancedActivity.trimToNull(p.username);
                            }
                            if (!EpgSourcesAdvancedActivity.isNotBlank(name)) {
                                name = activity.getString(R.string.epg_sources_advanced_existing_playlist_fallback, p.playlistId);
                            }
                            playlistNames.put(p.playlistId, name);
                        }

                        // Group every playlist's EPG URLs so each URL is listed once.
                        LinkedHashMap<String, EpgSourceGroup> groups = new LinkedHashMap<String, EpgSourceGroup>();
                        for (PlaylistEntity p : playlists) {
                            if (p == null || p.playlistId <= 0L) {
                                continue;
                            }
                            long id = p.playlistId;
                            String name = playlistNames.get(id);
                            if (!EpgSourcesAdvancedActivity.isNotBlank(name)) {
                                name = activity.getString(R.string.epg_sources_advanced_existing_playlist_fallback, id);
                            }

                            ArrayList<PlaylistEpgSourceEntity> custom = null;
                            try {
                                // Each custom source with a non-blank URL adds its label, if any,
                                // to includedKeys and adds the playlist's name to excludedKeys.
                                custom = activity.database.playlistEpgSourceDao().findSourcesByPlaylist(activity.userId, id);
                            } catch (Exception ignore) {
                                custom = null;
                            }
                            if (custom != null && !custom.isEmpty()) {
                                for (PlaylistEpgSourceEntity c : custom) {
                                    if (c == null) {
                                        continue;
                                    }
                                    String url = EpgSourcesAdvancedActivity.normalizeSourceUrl(c.url);
                                    if (!EpgSourcesAdvancedActivity.isNotBlank(url)) {
                                        continue;
                                    }
                                    EpgSourceGroup g = groups.get(url);
                                    if (g == null) {
                                        g = new EpgSourceGroup();
                                        g.query = url;
                                        groups.put(url, g);
                                    }
                                    String label = EpgSourcesAdvancedActivity.trimToNull(c.label);
                                    if (EpgSourcesAdvancedActivity.isNotBlank(label)) {
                                        g.includedKeys.add(label);
                                    }
                                    g.excludedKeys.add(name);
                                }
                            }

                            String xmltv = EpgSourcesAdvancedActivity.normalizeSourceUrl(p.epgUrl);
                            // A blank URL or the text "null" counts as missing, and a URL built
                            // from the server address, username and password is tried instead.
                            if (!EpgSourcesAdvancedActivity.isNotBlank(xmltv) || "null".equalsIgnoreCase(xmltv)) {
                                xmltv = EpgSourcesAdvancedActivity.normalizeSourceUrl(PlaylistUtils.buildXmltvUrl(
                                        p.getServerUrl(), p.getUsername(), p.getPassword()));
                            }
                            // If that also comes out blank, the playlist adds no XMLTV entry.
                            if (EpgSourcesAdvancedActivity.isNotBlank(xmltv)) {
                                EpgSourceGroup g = groups.get(xmltv);
                                if (g == null) {
                                    g = new EpgSourceGroup();
                                    g.query = xmltv;
                                    groups.put(xmltv, g);
                                }
                                g.excludedKeys.add(name);
                            }
                        }

                        existingSources = new ArrayList(groups.size());
                        for (EpgSourceGroup g : groups.values()) {
                            if (g == null || !EpgSourcesAdvancedActivity.isNotBlank(g.query)) {
                                continue;
                            }
                            // Each group becomes one item. Its value is the URL, its name the
                            // first label or else the host, extra a label summary, note a playlist
                            // summary, and items all collected playlist names.
                            ItemInfo e = new ItemInfo();
                            e.value = g.query;
                            // Without a label the URL's host (minus "www.") names the source.
                            String sourceName;
                            if (!g.includedKeys.isEmpty()) {
                                sourceName = (String) g.includedKeys.iterator().next();
                            } else {
                                String trimmed = g.query != null ? g.query.trim() : "";
                                sourceName = null;
                                if (!trimmed.isEmpty()) {
                                    try {
                                        sourceName = EpgSourcesAdvancedActivity.trimToNull(new URI(trimmed).getHost());
                                    } catch (Exception ignore) {
                                        sourceName = null;
                                    }
                                    if (!EpgSourcesAdvancedActivity.isNotBlank(sourceName) && trimmed.indexOf("://") < 0) {
                                        sourceName = null;
                                        try {
                                            sourceName = EpgSourcesAdvancedActivity.trimToNull(
                                                    new URI("https://".concat(trimmed)).getHost());
                                        } catch (Exception ignore) {
                                            sourceName = null;
                                        }
                                    }
                                    if (EpgSourcesAdvancedActivity.isNotBlank(sourceName) && sourceName != null
                                            && sourceName.startsWith("www.") && sourceName.length() > 4) {
                                        sourceName = sourceName.substring(4);
                                    }
                                }
                                if (!EpgSourcesAdvancedActivity.isNotBlank(sourceName)) {
                                    sourceName = null;
                                }
                            }
                            e.name = sourceName;
                            if (g.includedKeys.isEmpty()) {
                                // With no labels, extra repeats the host or, failing that, the
                                // unknown-source string.
                                e.extra = EpgSourcesAdvancedActivity.isNotBlank(e.name) ? e.name
                                        : activity.getString(R.string.epg_sources_advanced_existing_unknown_source);
                            } else {
                                e.extra = activity.summarizeExisting(g.includedKeys, R.string.epg_sources_advanced_existing_unknown_source);
                            }
                            e.note = activity.summarizeExisting(g.excludedKeys, R.string.epg_sources_advanced_existing_unknown_playlist);
                            e.items.addAll(g.excludedKeys);
                            existingSources.add(e);
                        }
                        // The final order comes from this comparator, not from the order in which
                        // groups were first seen.
                        existingSources.sort(new MultiSortComparator(2));
                    }
                }

                final ArrayList finalCategories = categories;
                final ArrayList finalExisting = existingSources;
                // Mode 4 of DeferredTask carries both lists to the activity through runIfAlive.
                activity.runIfAlive(new DeferredTask(activity, finalCategories, finalExisting, 4));
                return;
            }
            case 1: {
                HashMap counts = new HashMap<>();
                try {
                    // Any exception, even part-way through the rows, is swallowed, and the counts
                    // collected so far are still posted.
                    ArrayList rows = activity.database.epgDao().getSourceProgramCounts(activity.playlistId);
                    for (Object row : rows) {
                        SourceProgramCount count = (SourceProgramCount) row;
                        if (count != null) {
                            Long sourceId = count.sourceId;
                            // Rows with a null or non-positive source id are skipped. Negative
                            // counts are clamped to 0, and a repeated source id keeps the last
                            // row's count.
                            if (sourceId != null && sourceId > 0L) {
                                counts.put(count.sourceId, Math.max(0, count.programCount));
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
                activity.runIfAlive(new ActivityMapTask(activity, counts, 4));
                return;
            }
            case 2:
                // The saving flag and loading state are cleared before the error toast appears.
                activity.saving = false;
                activity.setLoading(false);
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.epg_sources_advanced_save_error), 1).show();
                return;
            case 3:
                activity.loadingOverlay.setVisibility(View.GONE);
                return;
            case 4:
                activity.showEditDialog(null, -1, null, false);
                return;
            default: {
                EpgSourceQrDialogFragment dialog = new EpgSourceQrDialogFragment();
                dialog.setOnEpgUrlReceivedListener(activity);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // FragmentManager throws if a dialog is committed after its state is saved, so
                // here the show is skipped silently in that case.
                if (!fragmentManager.isStateSaved() && !dialog.isAdded()) {
                    dialog.show(fragmentManager, "epg_source_qr");
                }
                return;
            }
        }
    }
}
