/*
 * Reads and writes the sports screen settings in one private SharedPreferences file, converting
 * between raw stored entries and a SportsCenterSettings object. load trims, filters and parses
 * each stored value, putting defaults in place of missing or bad data. save writes the same keys
 * back through a single editor. Sport filters are kept as one JSON object keyed by canonical
 * sport, each holding a major-only flag and two sorted country lists.
 */
package app.sports;

import android.content.Context;
import android.content.SharedPreferences;

import app.dispatch.LambdaDispatcher;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SportsPreferences {
    public static final Set LOOKAHEAD_OPTIONS;
    public static final Set DEFAULT_PROVIDERS;
    /**
     * Uses the application context so the stored preferences do not keep an activity or other
     * short-lived context alive.
     */
    public final SharedPreferences prefs;

    static {
        LOOKAHEAD_OPTIONS = SetsKt.setOf(24, 48, 72, 168);
        DEFAULT_PROVIDERS = SetsKt.setOf("thesportsdb", "soccersapi", "sportsapipro");
    }

    public SportsPreferences(Context context) {
        context.getClass();
        this.prefs = context.getApplicationContext().getSharedPreferences("sports_center_preferences", Context.MODE_PRIVATE);
    }

    public final SportsCenterSettings load() {
        SharedPreferences sharedPreferences = this.prefs;
        // One-time migration: the first load writes the default provider set and sets the flag, so
        // later loads skip this block.
        if (!sharedPreferences.getBoolean("sportsapipro_default_migrated", false)) {
            Set<String> storedProviders = sharedPreferences.getStringSet("enabled_providers", DEFAULT_PROVIDERS);
            Set providers = storedProviders == null ? SetsKt.emptySet() : storedProviders;
            SharedPreferences.Editor edit = sharedPreferences.edit();
            SetsKt.plus(providers, (Object) "sportsapipro").getClass();
            edit.putStringSet("enabled_providers", DEFAULT_PROVIDERS).putBoolean("sportsapipro_default_migrated", true).apply();
        }
        // Each stored sport is trimmed and blank ones dropped, e.g. {" soccer ", "  "} becomes
        // {"soccer"}; a missing key gives the empty set.
        Iterable storedSports = sharedPreferences.getStringSet("visible_sports", SetsKt.emptySet());
        Set enabledProviders = null;
        Set visibleSports;
        if (storedSports != null) {
            ArrayList trimmedSports = new ArrayList(CollectionsKt.collectionSizeOrDefault(storedSports, 10));
            for (String sport : (Iterable<String>) storedSports) {
                sport.getClass();
                trimmedSports.add(StringsKt.trim(sport).toString());
            }
            ArrayList nonBlankSports = new ArrayList();
            for (Object sport : trimmedSports) {
                if (!StringsKt.isBlank((String) sport)) {
                    nonBlankSports.add(sport);
                }
            }
            visibleSports = CollectionsKt.toSet(nonBlankSports);
        } else {
            visibleSports = null;
        }
        if (visibleSports == null) {
            visibleSports = SetsKt.emptySet();
        }
        String filtersJson = sharedPreferences.getString("sport_browse_filters", null);
        Object filtersResult;
        try {
            // With nothing stored, parsing "" throws a JSONException, so the catch below turns
            // both a missing value and malformed JSON into an empty filter map.
            JSONObject jsonObject = new JSONObject(filtersJson == null ? "" : filtersJson);
            Iterator<String> keys = jsonObject.keys();
            keys.getClass();
            // Each top-level key is a sport; keys for which the lambda returns null are dropped
            // rather than failing the whole map.
            filtersResult = MapsKt.toMap((kotlin.sequences.Sequence) SequencesKt.mapNotNull(SequencesKt.asSequence(keys), new LambdaDispatcher(jsonObject, 8)));
        } catch (Throwable th) {
            // null marks the failure; toMap never returns null.
            filtersResult = null;
        }
        Map emptyFilters = MapsKt.emptyMap();
        Map sportFilters = (Map) (filtersResult == null ? emptyFilters : filtersResult);
        // The default of 72 hours is used only when the key is absent.
        int lookaheadHours = AppUtils.validOrDefaultCode(sharedPreferences.getInt("lookahead_hours", 72));
        boolean liveOnly = sharedPreferences.getBoolean("live_only", false);
        boolean fullscreenByDefault = sharedPreferences.getBoolean("fullscreen_by_default", false);
        boolean previewOnFocus = sharedPreferences.getBoolean("preview_on_focus", true);
        String storedDefaultSport = sharedPreferences.getString("default_sport", null);
        String defaultSport;
        // The stored default sport is trimmed; null, empty or whitespace-only text all give null,
        // e.g. " tennis " becomes "tennis".
        if (storedDefaultSport == null || (defaultSport = StringsKt.trim(storedDefaultSport).toString()) == null || defaultSport.length() <= 0) {
            defaultSport = null;
        }
        Iterable storedPlaylistIds = sharedPreferences.getStringSet("local_playlist_ids", SetsKt.emptySet());
        Set localPlaylistIds;
        // Ids are stored as strings; text that is not a long is dropped, then zero and negative
        // ids, e.g. {"12", "abc", "0", "-3"} gives {12}.
        if (storedPlaylistIds != null) {
            ArrayList parsedIds = new ArrayList();
            for (String idText : (Iterable<String>) storedPlaylistIds) {
                idText.getClass();
                Long longOrNull = StringsKt.toLongOrNull(idText);
                if (longOrNull != null) {
                    parsedIds.add(longOrNull);
                }
            }
            ArrayList positiveIds = new ArrayList();
            Iterator it = parsedIds.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (((Number) next).longValue() > 0L) {
                    positiveIds.add(next);
                }
            }
            localPlaylistIds = CollectionsKt.toSet(positiveIds);
        } else {
            localPlaylistIds = null;
        }
        if (localPlaylistIds == null) {
            localPlaylistIds = SetsKt.emptySet();
        }
        Iterable storedProviders = sharedPreferences.getStringSet("enabled_providers", DEFAULT_PROVIDERS);
        if (storedProviders != null) {
            ArrayList trimmedProviders = new ArrayList(CollectionsKt.collectionSizeOrDefault(storedProviders, 10));
            Iterator it2 = storedProviders.iterator();
            while (it2.hasNext()) {
                String provider = (String) it2.next();
                provider.getClass();
                trimmedProviders.add(StringsKt.trim(provider).toString());
            }
            enabledProviders = CollectionsKt.toSet(trimmedProviders);
        }
        (enabledProviders == null ? SetsKt.emptySet() : enabledProviders).getClass();
        sharedPreferences.getString("thesportsdb_api_key", "");
        // The stored providers and API key are read but the defaults are always used.
        return new SportsCenterSettings(visibleSports, lookaheadHours, liveOnly, localPlaylistIds, DEFAULT_PROVIDERS, "", fullscreenByDefault, defaultSport, previewOnFocus, sportFilters);
    }

    /**
     * All values go through one editor and nothing is stored until apply at the end, so a throw
     * part-way leaves the saved data as it was; apply commits in memory at once and writes the
     * file in the background.
     */
    public final void save(SportsCenterSettings sportsCenterSettings) {
        try {
            SharedPreferences.Editor editorEdit = this.prefs.edit();
            Map sportFilters = sportsCenterSettings.getSportFilters();
            sportFilters.getClass();
            JSONObject filtersJson = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) sportFilters.entrySet()) {
                // Keys are canonicalised, so two sports with the same canonical form collide and
                // the later one in iteration order replaces the earlier.
                String canonicalSport = SportsMatcher.canonicalSport((String) entry.getKey());
                SportsFilter sportsFilter = (SportsFilter) entry.getValue();
                JSONObject filterJson = new JSONObject();
                filterJson.put("majorOnly", sportsFilter.getMajorOnly());
                // Country lists are sorted so the same filter always serialises to the same JSON
                // text.
                filterJson.put("competitionCountries", new JSONArray((Collection) CollectionsKt.sorted(sportsFilter.getCompetitionCountries())));
                filterJson.put("broadcastCountries", new JSONArray((Collection) CollectionsKt.sorted(sportsFilter.getBroadcastCountries())));
                Unit unit = Unit.INSTANCE;
                filtersJson.put(canonicalSport, filterJson);
            }
            String filtersText = filtersJson.toString();
            filtersText.getClass();
            SharedPreferences.Editor editorPutString = editorEdit.putString("sport_browse_filters", filtersText);
            Iterable visibleSportNames = sportsCenterSettings.getVisibleSportNames();
            ArrayList nonBlankSports = new ArrayList();
            for (Object sport : visibleSportNames) {
                if (!StringsKt.isBlank((String) sport)) {
                    nonBlankSports.add(sport);
                }
            }
            // Blank sport names are dropped here just as load drops them.
            SharedPreferences.Editor editorPutBoolean = editorPutString.putStringSet("visible_sports", CollectionsKt.toSet(nonBlankSports))
                    .putInt("lookahead_hours", AppUtils.validOrDefaultCode(sportsCenterSettings.getLookaheadHours()))
                    .putBoolean("live_only", sportsCenterSettings.getLiveOnly());
            Iterable localPlaylistIds = sportsCenterSettings.getLocalPlaylistIds();
            ArrayList positiveIds = new ArrayList();
            Iterator it = localPlaylistIds.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                // Only positive ids are kept, each written as its decimal string, e.g. [5, 0, -1]
                // becomes {"5"}, which load parses back.
                if (((Number) next).longValue() > 0L) {
                    positiveIds.add(next);
                }
            }
            ArrayList idTexts = new ArrayList(CollectionsKt.collectionSizeOrDefault(positiveIds, 10));
            Iterator it2 = positiveIds.iterator();
            while (it2.hasNext()) {
                idTexts.add(String.valueOf(((Number) it2.next()).longValue()));
            }
            SharedPreferences.Editor editorPutIds = editorPutBoolean.putStringSet("local_playlist_ids", CollectionsKt.toSet(idTexts));
            sportsCenterSettings.getEnabledProviderIds().getClass();
            // Setting the migration flag here stops the one-time block in load from running after
            // a save.
            SharedPreferences.Editor editorPutProviders = editorPutIds.putStringSet("enabled_providers", DEFAULT_PROVIDERS).putBoolean("sportsapipro_default_migrated", true);
            sportsCenterSettings.getTheSportsDbApiKey().getClass();
            editorPutProviders.putString("thesportsdb_api_key", "").apply();
        } catch (Throwable th) {
            // Any throwable, checked JSONException included, is rethrown unchanged rather than
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as is. At the
     * call site T is inferred as RuntimeException, so no checked exception has to be declared. The
     * RuntimeException return type lets the caller write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
