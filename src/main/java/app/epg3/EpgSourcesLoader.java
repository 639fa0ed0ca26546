package app.epg3;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment;
import com.albevo.wavetvplayer.R;

import androidx.fragment.app.FragmentManager;
import app.core.PlaylistUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The mode picks the task. Modes 0 and 1 read the database and hand their results to runOnUi.
 * Modes 2–4 and the default work directly on the activity's views and dialogs.
 */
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
                // Categories are loaded whatever the database state, so they are posted even when
                // the existing-source list stays empty.
                ArrayList categories =
                        activity.epgRepository.loadSources(activity.accountId, activity.playlistId, activity.sourceFilter);

                ArrayList existingSources = new ArrayList();
                // With no database, an accountId of 0 or less, a failed playlist query or no
                // playlists, an empty existing-source list is posted.
                if (activity.database != null && activity.accountId > 0L) {
                    HashMap<Long, String> playlistNames = new HashMap<Long, String>();
                    ArrayList<PlaylistEntity> playlists = null;
                    try {
                        playlists = activity.database.playlistDao().getPlaylistsForAccount(activity.accountId);
                    } catch (Exception ignore) {
                        playlists = null;
                    }
                    if (playlists != null && !playlists.isEmpty()) {
                        for (PlaylistEntity p : playlists) {
                            // Null entries and playlists with a non-positive id are skipped in
                            // both passes.
                            if (p == null || p.playlistId <= 0L) {
                                continue;
                            }
                            // The display name falls back in this order: the cleaned name, then
                            // the username, then the fallback string built with the playlist id.
                            String name = EpgSourcesAdvancedActivity.cleanText(p.name);
                            if (!EpgSourcesAdvancedActivity.hasText(name)) {
                                name = EpgSourcesAdvancedActivity.cleanText(p.username);
                            }
                            if (!EpgSourcesAdvancedActivity.hasText(name)) {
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
                            if (!EpgSourcesAdvancedActivity.hasText(name)) {
                                name = activity.getString(R.string.epg_sources_advanced_existing_playlist_fallback, id);
                            }

                            ArrayList<PlaylistEpgSourceEntity> custom = null;
                            // A failed read counts as no custom sources. The playlist's own XMLTV
                            // URL is still added below.
                            try {
                                custom = activity.database.playlistEpgSourceDao().getSources(activity.accountId, id);
                            } catch (Exception ignore) {
                                custom = null;
                            }
                            if (custom != null && !custom.isEmpty()) {
                                for (PlaylistEpgSourceEntity c : custom) {
                                    if (c == null) {
                                        continue;
                                    }
                                    // URLs are grouped after normalizeUrl. Two playlists whose
                                    // URLs normalize the same become one entry carrying both
                                    // playlist names.
                                    String url = EpgSourcesAdvancedActivity.normalizeUrl(c.url);
                                    if (!EpgSourcesAdvancedActivity.hasText(url)) {
                                        continue;
                                    }
                                    EpgSourceGroup g = groups.get(url);
                                    if (g == null) {
                                        g = new EpgSourceGroup();
                                        g.url = url;
                                        groups.put(url, g);
                                    }
                                    String label = EpgSourcesAdvancedActivity.cleanText(c.label);
                                    if (EpgSourcesAdvancedActivity.hasText(label)) {
                                        g.labels.add(label);
                                    }
                                    g.playlistNames.add(name);
                                }
                            }

                            String xmltv = EpgSourcesAdvancedActivity.normalizeUrl(p.epgUrl);
                            // A literal "null" is treated as missing, and the URL is then built
                            // from the server URL, username and password.
                            if (!EpgSourcesAdvancedActivity.hasText(xmltv) || "null".equalsIgnoreCase(xmltv)) {
                                xmltv = EpgSourcesAdvancedActivity.normalizeUrl(PlaylistUtils.buildXmltvUrl(
                                        p.getServerUrl(), p.getUsername(), p.getPassword()));
                            }
                            // If the built URL is also empty, this playlist adds no XMLTV entry.
                            if (EpgSourcesAdvancedActivity.hasText(xmltv)) {
                                EpgSourceGroup g = groups.get(xmltv);
                                if (g == null) {
                                    g = new EpgSourceGroup();
                                    g.url = xmltv;
                                    groups.put(xmltv, g);
                                }
                                g.playlistNames.add(name);
                            }
                        }

                        existingSources = new ArrayList(groups.size());
                        for (EpgSourceGroup g : groups.values()) {
                            if (g == null || !EpgSourcesAdvancedActivity.hasText(g.url)) {
                                continue;
                            }
                            EpgSourceEntry e = new EpgSourceEntry();
                            e.url = g.url;
                            // Without a label the URL's host (minus "www.") names the source.
                            String sourceName;
                            // When labels exist, host holds the first label rather than a parsed
                            // host name.
                            if (!g.labels.isEmpty()) {
                                sourceName = (String) g.labels.iterator().next();
                            } else {
                                String trimmed = g.url != null ? g.url.trim() : "";
                                sourceName = null;
                                if (!trimmed.isEmpty()) {
                                    try {
                                        sourceName = EpgSourcesAdvancedActivity.cleanText(new URI(trimmed).getHost());
                                    } catch (Exception ignore) {
                                        sourceName = null;
                                    }
                                    if (!EpgSourcesAdvancedActivity.hasText(sourceName) && trimmed.indexOf("://") < 0) {
                                        sourceName = null;
                                        try {
                                            sourceName = EpgSourcesAdvancedActivity.cleanText(
                                                    new URI("https://".concat(trimmed)).getHost());
                                        } catch (Exception ignore) {
                                            sourceName = null;
                                        }
                                    }
                                    if (EpgSourcesAdvancedActivity.hasText(sourceName) && sourceName != null
                                            && sourceName.startsWith("www.") && sourceName.length() > 4) {
                                        sourceName = sourceName.substring(4);
                                    }
                                }
                                if (!EpgSourcesAdvancedActivity.hasText(sourceName)) {
                                    sourceName = null;
                                }
                            }
                            e.host = sourceName;
                            if (g.labels.isEmpty()) {
                                e.sourceLabel = EpgSourcesAdvancedActivity.hasText(e.host) ? e.host
                                        : activity.getString(R.string.epg_sources_advanced_existing_unknown_source);
                            } else {
                                e.sourceLabel = activity.joinOrDefault(g.labels, R.string.epg_sources_advanced_existing_unknown_source);
                            }
                            e.playlistLabel = activity.joinOrDefault(g.playlistNames, R.string.epg_sources_advanced_existing_unknown_playlist);
                            e.playlistNames.addAll(g.playlistNames);
                            existingSources.add(e);
                        }
                        // The final order comes from this sort, not from the grouping order.
                        existingSources.sort(new MultiSortComparator(2));
                    }
                }

                final ArrayList finalCategories = categories;
                final ArrayList finalExisting = existingSources;
                activity.runOnUi(new DeferredTask(activity, finalCategories, finalExisting, 4));
                return;
            }
            case 1: {
                // Counts are keyed by sourceId, and only positive ids are kept. An exception
                // partway through posts whatever was collected up to that point.
                HashMap counts = new HashMap<>();
                try {
                    ArrayList rows = activity.database.channelDao().countChannelsBySource(activity.playlistId);
                    for (Object row : rows) {
                        SourceChannelCount count = (SourceChannelCount) row;
                        if (count != null) {
                            Long sourceId = count.sourceId;
                            if (sourceId != null && sourceId > 0L) {
                                // Negative counts are clamped to 0, and a later row with the same
                                // sourceId overwrites an earlier one.
                                counts.put(count.sourceId, Math.max(0, count.channelCount));
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
                activity.runOnUi(new ActivityMapTask(activity, counts, 4));
                return;
            }
            case 2:
                // The saving flag is cleared first, so another save can start once the error is
                // shown.
                activity.saving = false;
                activity.setSavingUi(false);
                PlaylistUtils.makeToast(activity, activity.getString(R.string.epg_sources_advanced_save_error), 1).show();
                return;
            case 3:
                // 8 is View.GONE.
                activity.loadingView.setVisibility(8);
                return;
            case 4:
                activity.showSourceDialog(null, -1, null, false);
                return;
            default: {
                EpgSourceQrDialogFragment dialog = new EpgSourceQrDialogFragment();
                dialog.setOnEpgUrlReceivedListener(activity);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (!fragmentManager.isStateSaved() && !dialog.isAdded()) {
                    dialog.show(fragmentManager, "epg_source_qr");
                }
                return;
            }
        }
    }
}
