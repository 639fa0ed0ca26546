/*
 * Keeps per-user lists of remembered sports events as JSON arrays in a private SharedPreferences
 * file, with one string entry per user id. A read goes through loadEvents, then pruneExpired drops
 * expired and duplicate-key records. The pruned list is written back through saveEvents only when
 * something was removed, and getEventsForUser turns what remains into SportsEventUi values with a
 * computed live flag. markMatchingEvents uses that result to flag, in copies of a given event
 * list, each event whose match key is among the remembered ones.
 */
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


public final class RememberedEventsStore {
    public final SharedPreferences prefs;

    public RememberedEventsStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        this.prefs = context.getApplicationContext().getSharedPreferences(
                "sports_center_remembered_events",
                0);
    }

    /**
     * Keeps records that expire strictly after now, then keeps the first record of each key in
     * list order. Example: four records, one expired and two others sharing a key, give two
     * records with changed true. changed is false only when nothing was dropped.
     */
    public static CleanResult pruneExpired(List list) {
        long currentTimeMillis = System.currentTimeMillis();
        Iterable records = list;
        ArrayList unexpired = new ArrayList();
        for (Object element : records) {
            if (((RememberedEventRecord) element).getExpireAtUtcMillis() > currentTimeMillis) {
                unexpired.add(element);
            }
        }
        List retained = unexpired;
        LinkedHashSet seenKeys = new LinkedHashSet();
        ArrayList unique = new ArrayList();
        for (Object element : retained) {
            if (seenKeys.add(((RememberedEventRecord) element).getKey())) {
                unique.add(element);
            }
        }
        ArrayList result = unique;
        return new CleanResult(result, result.size() != list.size());
    }

    /**
     * A missing entry and unparsable JSON both yield an empty list. Array entries that are not
     * objects, or that parseRememberedEvent rejects, are skipped while the rest still load.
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
     * Writes every record field, each broadcast's channel id, name and country, and a thumbUrl
     * taken from the first artwork URL. The whole list is stored as one JSON array string under a
     * per-user key.
     */
    public final void saveEvents(long userId, List list) {
        try {
            JSONArray eventsJson = new JSONArray();
            for (RememberedEventRecord record : (List<RememberedEventRecord>) list) {
                JSONObject item = new JSONObject()
                        .put("key", record.getKey())
                        .put("providerId", record.getProviderId())
                        .put("title", record.getTitle())
                        .put("metaText", record.getMetaText())
                        .put("broadcastText", record.getBroadcastText())
                        .put("thumbUrl", CollectionsKt.firstOrNull(record.getArtworkUrls()))
                        .put("artworkUrls", new JSONArray((Collection) record.getArtworkUrls()))
                        .put("homeTeamLogoUrls", new JSONArray((Collection) record.getHomeTeamLogoUrls()))
                        .put("awayTeamLogoUrls", new JSONArray((Collection) record.getAwayTeamLogoUrls()))
                        .put("sport", record.getSport())
                        .put("league", record.getLeague())
                        .put("homeTeam", record.getHomeTeam())
                        .put("awayTeam", record.getAwayTeam())
                        .put("startUtcMillis", record.getStartUtcMillis())
                        .put("endUtcMillis", record.getEndUtcMillis())
                        .put("expireAtUtcMillis", record.getExpireAtUtcMillis())
                        .put("sourceProviderIds", new JSONArray((Collection) record.getSourceProviderIds()));

                JSONArray broadcastArray = new JSONArray();
                for (SportsBroadcast broadcast : (List<SportsBroadcast>) record.getBroadcasts()) {
                    JSONObject broadcastJson = new JSONObject()
                            .put("channelId", broadcast.getChannelId())
                            .put("channelName", broadcast.getChannelName())
                            .put("countryName", broadcast.getCountryName());
                    broadcastArray.put(broadcastJson);
                }
                item.put("broadcasts", broadcastArray);
                eventsJson.put(item);
            }
            String key = androidx.media3.exoplayer.hls.InflateAndConcat.concat("remembered_events_user_", userId);
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so a failed disk write is not reported here.
            this.prefs.edit().putString(key, eventsJson.toString()).apply();
        } catch (Throwable thrown) {
            // JSONException is checked, so rethrow passes it, or anything else thrown, out of the
            // method unchanged and without declaring it.
            throw rethrow(thrown);
        }
    }

    public final ArrayList getEventsForUser(long userId) {
        CleanResult result = pruneExpired(loadEvents(userId));
        ArrayList records = result.getRecords();
        // The pruned list is stored only when a record was dropped, which avoids a write on every
        // read.
        if (result.getChanged()) {
            saveEvents(userId, records);
        }

        ArrayList activeRecords = new ArrayList();
        for (Object element : records) {
            RememberedEventRecord record = (RememberedEventRecord) element;
            // Filtered again with isExpiredAt on a fresh clock reading, because time has moved on
            // since pruneExpired took its own.
            if (!record.isExpiredAt(System.currentTimeMillis())) {
                activeRecords.add(element);
            }
        }
        ArrayList events = new ArrayList(CollectionsKt.collectionSizeOrDefault(activeRecords, 10));
        for (Object element : activeRecords) {
            RememberedEventRecord record = (RememberedEventRecord) element;
            String thumbUrl = (String) CollectionsKt.firstOrNull(record.getArtworkUrls());
            long start = record.getStartUtcMillis();
            long end = record.getEndUtcMillis();
            long currentTimeMillis = System.currentTimeMillis();
            // Events without a valid end are assumed to last two hours
            long effectiveEnd = end > start ? end : 7200000L + start;
            // Example: a record starting at 20:00 with end 0 counts as live from 20:00 up to but
            // not including 22:00. A start of zero or less is never live.
            boolean live = start > 0L && start <= currentTimeMillis && currentTimeMillis < effectiveEnd;
            // The boolean after the broadcasts is false here; markMatchingEvents is what sets it
            // on copies. The two trailing fields are null.
            events.add(new SportsEventUi(record.getProviderId(), record.getTitle(), record.getMetaText(), record.getBroadcastText(),
                    thumbUrl, live, null, record.getSport(), record.getLeague(), record.getHomeTeam(), record.getAwayTeam(),
                    record.getStartUtcMillis(), record.getEndUtcMillis(), record.getBroadcasts(), false, record.getSourceProviderIds(),
                    record.getArtworkUrls(), record.getHomeTeamLogoUrls(), record.getAwayTeamLogoUrls(), null, null));
        }
        return events;
    }

    public final List markMatchingEvents(long userId, ArrayList events) {
        // An empty list is returned as the same instance without reading preferences. Otherwise a
        // new list of copies is returned and the input list is left as it was.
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
        // With no remembered keys, every copy has the flag set to false, even if an input event
        // had it true.
        if (keys.isEmpty()) {
            Collection marked = new ArrayList(CollectionsKt.collectionSizeOrDefault(events, 10));
            Iterator iterator2 = events.iterator();
            while (iterator2.hasNext()) {
                SportsEventUi event = (SportsEventUi) iterator2.next();
                marked.add(event.copy(event.getProviderId(), event.getTitle(), event.getMetaText(), event.getBroadcastText(), event.getThumbUrl(), event.isLive(), event.getLocalItem(), event.getSport(), event.getLeague(), event.getHomeTeam(), event.getAwayTeam(), event.getStartUtcMillis(), event.getEndUtcMillis(), event.getBroadcasts(), false, event.getSourceProviderIds(), event.getArtworkUrls(), event.getHomeTeamLogoUrls(), event.getAwayTeamLogoUrls(), event.getCompetitionCountry(), event.getCompetitionCategory()));
            }
            return (List) marked;
        } else {
            Collection marked = new ArrayList(CollectionsKt.collectionSizeOrDefault(events, 10));
            Iterator iterator3 = events.iterator();
            while (iterator3.hasNext()) {
                SportsEventUi event = (SportsEventUi) iterator3.next();
                // An event is flagged when its MatchUtils.matchKey equals the key of any
                // remembered event.
                marked.add(
                        event.copy(event.getProviderId(), event.getTitle(), event.getMetaText(), event.getBroadcastText(), event.getThumbUrl(), event.isLive(), event.getLocalItem(), event.getSport(), event.getLeague(), event.getHomeTeam(), event.getAwayTeam(), event.getStartUtcMillis(), event.getEndUtcMillis(), event.getBroadcasts(), keys.contains(MatchUtils.matchKey(event)), event.getSourceProviderIds(), event.getArtworkUrls(), event.getHomeTeamLogoUrls(), event.getAwayTeamLogoUrls(), event.getCompetitionCountry(), event.getCompetitionCategory()));
            }
            return (List) marked;
        }
    }

    // Rethrows any throwable, including checked ones, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
