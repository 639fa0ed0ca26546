package app.sports;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;
import app.util.ArrayUtils;


/**
 * Stores each user's remembered events as one JSON array string in SharedPreferences, under
 * "remembered_events_user_" followed by the user id.
 */
public final class RememberedEventsStore {
    public final SharedPreferences prefs;

    public RememberedEventsStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(
                "sports_center_remembered_events",
                0);
    }

    /**
     * Drops records whose expiry is at or before now, then drops repeated keys, keeping the first
     * occurrence. The changed flag is true only when something was removed, so callers rewrite
     * storage only then.
     */
    public static CleanResult pruneExpired(List list) {
        long currentTimeMillis = System.currentTimeMillis();
        Iterable records = list;
        ArrayList unexpired = new ArrayList();
        for (Object element : records) {
            if (((RememberedEventRecord) element).expireAtUtcMillis > currentTimeMillis) {
                unexpired.add(element);
            }
        }
        List retained = unexpired;
        LinkedHashSet seenKeys = new LinkedHashSet();
        ArrayList unique = new ArrayList();
        for (Object element : retained) {
            if (seenKeys.add(((RememberedEventRecord) element).key)) {
                unique.add(element);
            }
        }
        ArrayList result = unique;
        return new CleanResult(result, result.size() != list.size());
    }

    /**
     * A missing key or unparsable JSON gives an empty list. Non-object entries and entries that
     * parseRememberedEvent rejects are skipped, and the rest are kept.
     */
    public final List loadEvents(long userId) {
        String key = "remembered_events_user_" + userId;
        String raw = this.prefs.getString(key, null);
        if (raw == null) {
            return CollectionsKt.emptyList();
        }
        try {
            JSONArray array = new JSONArray(raw);
            List destination = CollectionsKt.createListBuilder();
            int length = array.length();
            for (int index = 0; index < length; index++) {
                JSONObject item = array.optJSONObject(index);
                if (item != null) {
                    RememberedEventRecord record = ArrayUtils.parseRememberedEvent(item);
                    if (record != null) {
                        destination.add(record);
                    }
                }
            }
            return CollectionsKt.build(destination);
        } catch (Exception e) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Replaces the user's whole stored list. apply() writes asynchronously, so a read straight
     * after sees the in-memory value.
     */
    public final void saveEvents(long userId, List list) {
        try {
            JSONArray eventsJson = new JSONArray();
            // Every element must be a RememberedEventRecord, or the cast fails.
            for (RememberedEventRecord record : (List<RememberedEventRecord>) list) {
                JSONObject item = new JSONObject()
                        .put("key", record.key)
                        .put("providerId", record.providerId)
                        .put("title", record.title)
                        .put("metaText", record.metaText)
                        .put("broadcastText", record.broadcastText)
                        .put("thumbUrl", CollectionsKt.firstOrNull(record.artworkUrls))
                        .put("artworkUrls", new JSONArray((Collection) record.artworkUrls))
                        .put("homeTeamLogoUrls", new JSONArray((Collection) record.homeTeamLogoUrls))
                        .put("awayTeamLogoUrls", new JSONArray((Collection) record.awayTeamLogoUrls))
                        .put("sport", record.sport)
                        .put("league", record.league)
                        .put("homeTeam", record.homeTeam)
                        .put("awayTeam", record.awayTeam)
                        .put("startUtcMillis", record.startUtcMillis)
                        .put("endUtcMillis", record.endUtcMillis)
                        .put("expireAtUtcMillis", record.expireAtUtcMillis)
                        .put("sourceProviderIds", new JSONArray((Collection) record.sourceProviderIds));

                JSONArray broadcastArray = new JSONArray();
                for (SportsBroadcast broadcast : (List<SportsBroadcast>) record.broadcasts) {
                    JSONObject broadcastJson = new JSONObject()
                            .put("channelId", broadcast.channelId)
                            .put("channelName", broadcast.channelName)
                            .put("countryName", broadcast.countryName);
                    broadcastArray.put(broadcastJson);
                }
                item.put("broadcasts", broadcastArray);
                eventsJson.put(item);
            }
            // This has to be the same key loadEvents reads, or saved events are never found again.
            String key = androidx.media3.exoplayer.hls.c_2.j("remembered_events_user_", userId);
            this.prefs.edit().putString(key, eventsJson.toString()).apply();
        } catch (Throwable thrown) {
            // Exceptions, including the checked JSONException, propagate unchanged rather than
            // wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Loads, prunes and persists any cleanup, then converts the records to UI events with a live
     * flag.
     */
    public final ArrayList getEventsForUser(long userId) {
        CleanResult result = pruneExpired(loadEvents(userId));
        ArrayList records = result.records;
        if (result.changed) {
            saveEvents(userId, records);
        }

        ArrayList activeRecords = new ArrayList();
        for (Object element : records) {
            RememberedEventRecord record = (RememberedEventRecord) element;
            // Time has moved on since pruning, so records that expired in between are filtered out
            // here as well.
            if (!record.isExpiredAt(System.currentTimeMillis())) {
                activeRecords.add(element);
            }
        }
        ArrayList events = new ArrayList(CollectionsKt.g(activeRecords));
        for (Object element : activeRecords) {
            RememberedEventRecord record = (RememberedEventRecord) element;
            String thumbUrl = (String) CollectionsKt.firstOrNull(record.artworkUrls);
            long start = record.startUtcMillis;
            long end = record.endUtcMillis;
            long currentTimeMillis = System.currentTimeMillis();
            // Events without a valid end are assumed to last two hours
            long effectiveEnd = end > start ? end : 7200000L + start;
            // Live requires a positive start that has passed and an effective end that has not.
            boolean live = start > 0L && start <= currentTimeMillis && currentTimeMillis < effectiveEnd;
            events.add(new SportsEventUi(record.providerId, record.title, record.metaText, record.broadcastText,
                    thumbUrl, live, record.sport, record.league, record.homeTeam, record.awayTeam,
                    record.startUtcMillis, record.endUtcMillis, record.broadcasts, record.sourceProviderIds,
                    record.artworkUrls, record.homeTeamLogoUrls, record.awayTeamLogoUrls, null, null, 1572864));
        }
        return events;
    }

    /**
     * An empty input is returned as the same instance. Otherwise every event is returned as a copy
     * that carries whether its match key belongs to a remembered event.
     */
    public final List markMatchingEvents(long userId, ArrayList events) {
        if (events.isEmpty()) {
            return events;
        }
        ArrayList rememberedEvents = getEventsForUser(userId);
        LinkedHashSet keys = new LinkedHashSet();
        Iterator iterator = rememberedEvents.iterator();
        while (iterator.hasNext()) {
            SportsEventUi event = (SportsEventUi) iterator.next();
            keys.add(
                    MatchUtils.matchKey(event));
        }
        if (keys.isEmpty()) {
            // With nothing remembered, every copy is marked as not matching.
            Collection marked = new ArrayList(CollectionsKt.g(events));
            Iterator iterator2 = events.iterator();
            while (iterator2.hasNext()) {
                SportsEventUi event = (SportsEventUi) iterator2.next();
                marked.add(SportsEventUi.copy(event, null, null, false, null, null, false, null, 2080767));
            }
            return (List) marked;
        } else {
            Collection marked = new ArrayList(CollectionsKt.g(events));
            Iterator iterator3 = events.iterator();
            while (iterator3.hasNext()) {
                SportsEventUi event = (SportsEventUi) iterator3.next();
                marked.add(
                        SportsEventUi.copy(event, null, null, false, null, null, keys.contains(MatchUtils.matchKey(event)), null, 2080767));
            }
            return (List) marked;
        }
    }

    // Rethrows any throwable, including checked ones, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
