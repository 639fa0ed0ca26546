/*
 * Keeps a per-profile, per-content-type order and hidden set of sections, stored as JSON string
 * arrays in a private SharedPreferences file. The constructor reads the profile's list version and
 * slug under IntegrationStore.LOCK and builds a key prefix from them, so a new version or slug
 * changes every key and old settings are no longer read. isActive compares the live status against
 * that snapshot; once it fails, getSections returns an empty list and moveSection does nothing.
 * getSections merges built-in sections and pinned lists with the saved order, and moveSection
 * writes back the order after swapping two neighbours.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import account.SessionManager;
import integration.IntegrationStore;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.PrivaViaStatus;

public final class PrivaViaSections {
    public final Object appContext;
    public final long profileId;
    public final String ownerName;
    public final String prefix;
    public final Object prefs;
    public final Object repository;
    public final long revision;
    public PrivaViaSections(Context context, long profileId) {
        appContext = context.getApplicationContext();
        this.profileId = profileId;
        repository = PrivaViaRepository.getInstance((Context) appContext);
        prefs = ((Context) appContext).getSharedPreferences("privavia_preferences", Context.MODE_PRIVATE);
        synchronized (IntegrationStore.LOCK) {
            PrivaViaStatus status = ((PrivaViaRepository) repository).getStatus(profileId);
            revision = status.listVersion;
            ownerName = status.profileSlug;
            // For example, profile 7 with slug "abc" at version 3 gives the prefix
            // "7:abc:3:layout:".
            prefix = profileId + ":" + ownerName + ":" + revision + ":layout:";
        }
    }

    public boolean isActive() {
        PrivaViaStatus status = ((PrivaViaRepository) repository).getStatus(profileId);
        // An instance is usable only while the link is up and not disconnecting, and only while it
        // still has the version and slug captured at construction.
        return status.linked && !status.disconnecting && status.listVersion == revision && ownerName.equals(status.profileSlug);
    }

    public String prefKey(ContentType type, String name) {
        // Any type other than MOVIE is stored under "show".
        return kotlin.collections.unsigned.CommonHelpers.appendToString(new StringBuilder().append(prefix),
                type == ContentType.MOVIE ? "movie" : "show", ":", name);
    }

    public void moveSection(int offsetOfMove, ContentType type, String key) {
        // Only a single step, up (-1) or down (1), is accepted.
        if (offsetOfMove != -1 && offsetOfMove != 1) {
            return;
        }
        synchronized (IntegrationStore.LOCK) {
            // Changes are ignored unless this profile is the one signed in and the snapshot still
            // matches.
            if (SessionManager.getInstance((Context) appContext).getActiveUserId() != profileId || !isActive()) {
                return;
            }
            // The working list includes hidden sections, so they keep their place in the saved
            // order.
            ArrayList<HiddenSportsEntry> sections = new ArrayList<>(getSections(type));
            int i = -1;
            for (int j = 0; j < sections.size(); j++) {
                if (sections.get(j).key.equals(key)) {
                    i = j;
                    break;
                }
            }
            final int offsetOfMove2 = i + offsetOfMove;
            // An unknown key, moving the first section up, or moving the last one down all fall
            // outside the list and are ignored.
            if (i < 0 || offsetOfMove2 < 0 || offsetOfMove2 >= sections.size()) {
                return;
            }
            Collections.swap(sections, i, offsetOfMove2);
            // The whole order is saved, including sections that had no saved position yet; moving
            // "watchlist" up in continue, watchlist, discovery saves watchlist, continue,
            // discovery.
            JSONArray array = new JSONArray();
            for (HiddenSportsEntry entry : sections) {
                array.put(entry.key);
            }
            ((SharedPreferences) prefs).edit().putString(prefKey(type, "order"), array.toString()).apply();
        }
    }

    public ArrayList readSectionList(final String key) {
        ArrayList<String> sectionList = new ArrayList();
        try {
            JSONArray array = new JSONArray(((SharedPreferences) prefs).getString(key, "[]"));
            int i = 0;
            // Only the first 26 entries are read, and empty strings and duplicates are skipped.
            while (i < Math.min(array.length(), 26)) {
                String sectionId = array.optString(i, "");
                if (!sectionId.isEmpty() && !sectionList.contains(sectionId)) {
                    sectionList.add(sectionId);
                }
                i += 1;
            }
        } catch (Exception ignored) {
        }
        return sectionList;
    }

    public List getSections(ContentType type) {
        Map.Entry<String, Integer> entry;
        synchronized (IntegrationStore.LOCK) {
            if (!isActive()) {
                return Collections.EMPTY_LIST;
            }
            // The insertion order of this map is the default order; for TV, the up-next and start
            // sections come right after continue.
            Map<String, Integer> defaults = new LinkedHashMap<>();
            defaults.put("continue", R.string.privavia_section_continue);
            if (type == ContentType.TV) {
                defaults.put("upnext", R.string.privavia_section_up_next);
                defaults.put("start", R.string.privavia_section_start);
            }
            defaults.put("watchlist", R.string.privavia_section_watchlist);

            for (String listItem : (List<String>) ((PrivaViaRepository) repository).getListItems(profileId)) {
                // Pinned lists share one label resource and sit between watchlist and discovery by
                // default.
                defaults.put(listItem, R.string.privavia_section_pinned_list);
            }
            defaults.put("discovery", R.string.privavia_section_discovery);
            defaults.put("history", R.string.privavia_section_history);
            HashSet<String> disabled = new HashSet<>(readSectionList(prefKey(type, "hidden")));
            ArrayList<HiddenSportsEntry> sections = new ArrayList();

            // Saved order first, then any sections not yet in the saved order
            for (String orderKey : (ArrayList<String>) readSectionList(prefKey(type, "order"))) {
                // Removing each saved key from the defaults places that section exactly once;
                // saved keys that no longer exist are dropped.
                Integer resId = defaults.remove(orderKey);
                if (resId != null) {
                    // A section is enabled unless its key is in the hidden list.
                    sections.add(new HiddenSportsEntry(orderKey, resId, !disabled.contains(orderKey)));
                }
            }

            Iterator<Map.Entry<String, Integer>> iterator = defaults.entrySet().iterator();

            while (iterator.hasNext()) {
                entry = iterator.next();
                // The remaining sections, such as a newly pinned list, follow in default order.
                sections.add(new HiddenSportsEntry(entry.getKey(), entry.getValue(), !disabled.contains(entry.getKey())));
            }

            return Collections.unmodifiableList(sections);
        }
    }

    /**
     * Builds an instance from the given values without reading the repository or the preferences.
     */
    public PrivaViaSections(long profileId, String ownerName, String prefix, Context appContext, SharedPreferences prefs,
            PrivaViaRepository repository, long revision) {
        this.profileId = profileId;
        this.ownerName = ownerName;
        this.prefix = prefix;
        this.appContext = appContext;
        this.prefs = prefs;
        this.repository = repository;
        this.revision = revision;
    }
}
