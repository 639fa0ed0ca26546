/*
 * Builds one stored list of the session from its cached snapshot, chosen by kind: 0 returns the
 * playback snapshot as loaded, and 1 returns the watchlist snapshot with the outbox's pending
 * watchlist rows replayed onto it. Both paths call checkSession before loadSnapshot. Replay walks
 * the rows in the order the DAO returns them. For each media a row names, every earlier trace is
 * removed first, both from the list's arrays and from the pending-removal record, so the last row
 * for a media wins. Media that a remove row takes out are listed under "_local_removed".
 */
package app.privavia.sync;

import androidx.leanback.widget.GeneralHelpers;

import app.onboarding.callbacks.LatencyCache;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import v4.JsonUtil;

/**
 * A stored list of the session as the sections show it, read under PrivaViaRepository.runLocked
 * (SyncTask kinds 2 and 4). kind 1: the watchlist ("/watchlist/items") with the outbox's pending
 * adds and removes applied in their order; the entries a pending remove took out are listed under
 * "_local_removed". kind 0: the playback list ("/sync/playback").
 */
public final class PrivaViaSyncTask implements ThrowingTask {
    public final PrivaViaRepository database;
    public final LatencyCache session;
    /**
     * 0 selects the playback list and 1 the watchlist; any other value makes run return null.
     */
    public final int kind;

    public PrivaViaSyncTask(PrivaViaRepository database, LatencyCache session, int kind) {
        this.database = database;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Object run() throws JSONException {
        switch (this.kind) {
            case 0:
                this.database.checkSession(this.session);
                return this.database.loadSnapshot(this.session, "/sync/playback");
            case 1:
                return watchlist();
            default:
                return null;
        }
    }

    private JSONObject watchlist() throws JSONException {
        PrivaViaRepository repository = this.database;
        LatencyCache s = this.session;
        repository.checkSession(s);
        JSONObject list = repository.loadSnapshot(s, "/watchlist/items");
        // The session's maxSize, currentSize and store select the outbox rows; with no row
        // pending, the snapshot is returned untouched.
        List pending = repository.getDao().findWatchlistOutbox(s.maxSize, s.currentSize, (String) s.store);
        if (pending == null || pending.isEmpty()) {
            return list;
        }
        List<MediaId> removedIds = new ArrayList<>();
        List<JSONObject> removed = new ArrayList<>();
        for (Object o : pending) {
            PrivaViaOutboxEntity row = (PrivaViaOutboxEntity) o;
            // Any other contentType counts as a remove.
            boolean add = "/watchlist/items/add".equals(row.contentType);
            JSONObject payload;
            try {
                payload = new JSONObject(row.body);
            } catch (JSONException e) {
                // A row whose body can't be read changes nothing in the list.
                continue;
            }
            // Only these two arrays of a row's body are read, and each key fixes the media type
            // its elements are parsed with.
            for (String key : new String[]{"movies", "shows"}) {
                JSONArray items = payload.optJSONArray(key);
                if (items == null) {
                    continue;
                }
                String type = "movies".equals(key) ? "movie" : "show";
                for (int i = 0; i < items.length(); i++) {
                    MediaId id = GeneralHelpers.Companion.parseMediaKey(items.optJSONObject(i), type);
                    if (id == null) {
                        continue;
                    }
                    // The later row decides: drop earlier traces of the same media first.
                    removeMatching(list, id);
                    // Walking backwards keeps the indices still to visit valid while removing;
                    // removedIds and removed stay parallel, index for index.
                    for (int r = removedIds.size() - 1; r >= 0; r--) {
                        if (JsonUtil.matches(removedIds.get(r), id)) {
                            removedIds.remove(r);
                            removed.remove(r);
                        }
                    }
                    JSONObject entry = new JSONObject().put("type", type).put(type, new JSONObject().put("ids", id.ids()));
                    // Example: rows [add M, remove M] leave M out of items and list it under
                    // _local_removed, while rows [remove M, add M] leave M appended to items and
                    // not listed as removed.
                    if (add) {
                        JSONArray target = list.optJSONArray("items");
                        if (target == null) {
                            target = new JSONArray();
                            list.put("items", target);
                        }
                        target.put(entry);
                    } else {
                        removedIds.add(id);
                        removed.add(entry);
                    }
                }
            }
        }
        // Put only when non-empty, so a list with no pending removes carries no such key.
        if (!removed.isEmpty()) {
            list.put("_local_removed", new JSONArray(removed));
        }
        return list;
    }

    /** Takes every entry of the list's arrays that names the same media out of the list. */
    private static void removeMatching(JSONObject list, MediaId id) throws JSONException {
        Iterator<String> keys = list.keys();
        List<String> names = new ArrayList<>();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        for (String name : names) {
            // Underscore keys such as _local_removed are skipped, so they are never scanned for
            // matches.
            if (name.startsWith("_")) {
                continue;
            }
            JSONArray array = list.optJSONArray(name);
            if (array == null) {
                continue;
            }
            // The array name sets the type its entries are parsed with: "movies" and "shows" give
            // their singular, and every other array gives an empty type.
            String type = "movies".equals(name) ? "movie" : "shows".equals(name) ? "show" : "";
            JSONArray kept = new JSONArray();
            boolean changed = false;
            for (int i = 0; i < array.length(); i++) {
                Object value = array.opt(i);
                // Elements that are not objects never match and are kept as they are.
                MediaId other = value instanceof JSONObject ? GeneralHelpers.Companion.parseMediaKey((JSONObject) value, type) : null;
                if (other != null && JsonUtil.matches(other, id)) {
                    changed = true;
                } else {
                    kept.put(value);
                }
            }
            // An array is replaced only when something was taken out of it, so arrays with no
            // match keep their original instance.
            if (changed) {
                list.put(name, kept);
            }
        }
    }
}
