/*
 * Builds rename suggestions and previews for name rules and writes the chosen names to the
 * database. Static tables, built once from the JVM's ISO country list and a fixed list of quality
 * tags, decide whether a token is a country code or a plausible tag. addSuggestions, addEntry and
 * addCountryFlag turn counted tokens into labelled steps, stored in an insertion-ordered map keyed
 * by toKey. collectEpgRules resolves the context's groups or channels (channels through
 * queryNames) and previews a preset on each name. applyRules later parses the row ids it produced
 * and stores the new names.
 */
package app.namerules;

import android.content.Context;

import app.callbacks.DispatchingComparator;
import app.callbacks.SortComparator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class NameRuleEngine {
    public static final Set<String> countryCodes;
    /**
     * Maps a three-letter ISO code to its two-letter code, for example FRA to FR, so both
     * spellings normalize to the same code.
     */
    public static final Map<String, String> iso3ToIso2;
    public static final Set<String> qualityTags;
    public static final Set<String> qualityAndFpsTags;
    public final Context context;
    public final AppDatabase database;

    static {
        String[] isoCountries = Locale.getISOCountries();
        ArrayList<String> upperCodes = new ArrayList<>(isoCountries.length);
        for (String iso2 : isoCountries) {
            upperCodes.add(iso2.toUpperCase(Locale.ROOT));
        }
        countryCodes = CollectionsKt.toSet(upperCodes);

        Map<String, String> iso3Map = MapsKt.createMapBuilder();
        for (String iso2 : Locale.getISOCountries()) {
            String normalized = iso2.toUpperCase(Locale.ROOT);
            Object result;
            try {
                // getISO3Country can throw when a country has no three-letter code. Such
                // countries, and blank results, are left out of the map instead of failing class
                // initialization.
                String iso3 = new Locale("", normalized).getISO3Country();
                result = iso3.toUpperCase(Locale.ROOT);
            } catch (Throwable t) {
                result = null;
            }
            String iso3 = (String) result;
            if (iso3 != null && !StringsKt.isBlank(iso3)) {
                iso3Map.put(iso3, normalized);
            }
        }
        iso3ToIso2 = MapsKt.build(iso3Map);

        qualityTags = SetsKt.setOf(new String[]{
            "SD", "HD", "FHD", "UHD", "4K", "HEVC", "H264", "H265", "HDR", "VIP",
            "VF", "VO", "VOSTFR", "FR", "EN", "DE", "ES", "IT", "PT", "NL", "PL",
            "TR", "AR", "EL", "MULTI", "1080P", "720P"
        });

        qualityAndFpsTags = SetsKt.plus(qualityTags, SetsKt.setOf(new String[]{"50FPS", "60FPS"}));
    }

    public NameRuleEngine(Context context, AppDatabase database) {
        this.context = context;
        this.database = database;
        context.getSharedPreferences("name_rules_presets", Context.MODE_PRIVATE);
    }

    /** Reads a country code of up to three letters enclosed by {@code start} and {@code end}. */
    public static String extractCountryCode(String value, char start, char end) {
        // Only a prefix is examined: value must begin with start, a code of one to three letters
        // is read after optional spaces, and any text after the end char is ignored.
        if (StringsKt.startsWith(value, start, false)) {
            int codeStart = 1;
            while (codeStart < value.length() && CharsKt.isWhitespace(value.charAt(codeStart))) codeStart++;
            int index = codeStart;
            while (index < value.length() && Character.isLetter(value.charAt(index)) && index - codeStart < 3) index++;
            String code = normalizeCountryCode(value.substring(codeStart, index));
            if (code != null) {
                while (index < value.length() && CharsKt.isWhitespace(value.charAt(index))) index++;
                if (index < value.length() && value.charAt(index) == end) {
                    return code;
                }
            }
        }
        return null;
    }

    public static String normalizeCountryCode(String value) {
        // The value is trimmed and upper-cased. A two-letter result must be an ISO country, and a
        // three-letter one is mapped through iso3ToIso2, so " usa" gives US. Any other length or
        // an unknown code gives null.
        String normalized = StringsKt.trim(value).toString().toUpperCase(Locale.ROOT);
        int length = normalized.length();
        if (length != 2) {
            if (length == 3) {
                return iso3ToIso2.get(normalized);
            }
        } else if (countryCodes.contains(normalized)) {
            return normalized;
        }
        return null;
    }

    /**
     * Accepts tokens of 2 to 12 letters and digits that contain at least one letter. Known tags,
     * country codes and any token with a digit pass at once. Other tokens pass only up to 8
     * characters, so "SPORTS" passes but the nine-letter "CANALPLUS" fails.
     */
    public static boolean isPlausibleTag(String value) {
        if (StringsKt.isBlank(value)) {
            return false;
        }
        int length = value.length();
        if (length < 2 || length > 12) {
            return false;
        }
        boolean hasLetter = false;
        for (int i = 0; i < value.length(); i++) {
            if (Character.isLetter(value.charAt(i))) {
                hasLetter = true;
                break;
            }
        }
        if (!hasLetter) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isLetterOrDigit(value.charAt(i))) {
                return false;
            }
        }
        if (qualityTags.contains(value) || qualityAndFpsTags.contains(value) || normalizeCountryCode(value) != null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i))) {
                return true;
            }
        }
        return value.length() <= 8;
    }

    /**
     * A plausible tag is technical when it is a known tag, contains a digit, or has at most four
     * characters. strictOnly demands technical; otherwise a count of 3 or more also qualifies. For
     * example, "SPORTS" with count 5 fails the strict test (six letters, no digit) but passes the
     * relaxed one.
     */
    public static boolean isStrongTag(int count, String value, boolean strictOnly) {
        if (!isPlausibleTag(value)) {
            return false;
        }
        boolean technical;
        if (qualityTags.contains(value) || qualityAndFpsTags.contains(value)) {
            technical = true;
        } else {
            boolean hasDigit = false;
            for (int i = 0; i < value.length(); i++) {
                if (Character.isDigit(value.charAt(i))) {
                    hasDigit = true;
                    break;
                }
            }
            technical = hasDigit || value.length() <= 4;
        }
        if (strictOnly) {
            return technical;
        }
        return technical || count >= 3;
    }

    /**
     * The key joins the type name, value and replacement with '|' and no length limit. Steps with
     * the same three parts therefore share a key, and a later put replaces the earlier entry while
     * keeping its position in the LinkedHashMap.
     */
    public static String toKey(NameRuleStep step) {
        return CollectionsKt.joinToString(
                CollectionsKt.listOf(new String[]{step.getType().name(), step.getValue(), step.getReplacementValue()}),
                "|", "", "", -1, "...", null);
    }

    public final void addCountryFlag(LinkedHashMap counts, String raw, int count) {
        String code = normalizeCountryCode(raw);
        String display;
        if (code == null || code.length() != 2) {
            display = raw;
        } else {
            // Regional indicator symbols: 'A' + 127397 is U+1F1E6.
            int first = Character.codePointAt(code, 0) + 127397;
            int second = Character.codePointAt(code, 1) + 127397;
            // For FR, F (70) and R (82) become 127467 and 127479, that is U+1F1EB and U+1F1F7,
            // which together form the regional-indicator flag pair. A raw value that is not a
            // country code is shown unchanged.
            display = new String(Character.toChars(first)).concat(new String(Character.toChars(second)));
        }
        NameRuleType type = NameRuleType.COUNTRY_FLAG_CODE;
        String label = context.getString(R.string.name_rules_smart_country_flag_format, raw, display, count);
        NameRuleStep step = new NameRuleStep(type, raw, "", label, CollectionsKt.emptyList());
        // The map value is a pair of the step and its count, keyed so that repeated calls for the
        // same token leave one entry.
        counts.put(toKey(step), TuplesKt.to(step, count));
    }

    /**
     * Works like addCountryFlag for any rule type: the label is resource resId formatted with the
     * value and the count.
     */
    public final void addEntry(LinkedHashMap out, NameRuleType type, int resId, String value, int count) {
        String label = context.getString(resId, value, count);
        NameRuleStep step = new NameRuleStep(type, value, "", label, CollectionsKt.emptyList());
        out.put(toKey(step), TuplesKt.to(step, count));
    }

    /**
     * Moves tokens from counts (token to occurrence count) into out as suggestion steps in two
     * passes. The strict pass keeps technical tags seen at least minCount times. If out then holds
     * fewer than 10 entries, a relaxed pass adds every plausible tag that is technical or seen at
     * least 3 times. excludeKnown drops tokens that are country codes.
     */
    public final void addSuggestions(
        LinkedHashMap out,
        LinkedHashMap counts,
        int totalNames,
        NameRuleType type,
        int resId,
        boolean excludeKnown
    ) {
        // Lists of 12 names or fewer accept a tag seen once in the strict pass, and larger lists
        // need it at least twice.
        int minCount = totalNames <= 12 ? 1 : 2;
        ArrayList strong = new ArrayList<>();
        for (Object o : counts.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            int count = ((Number) entry.getValue()).intValue();
            if (count >= minCount && isStrongTag(count, key, true) && (!excludeKnown || normalizeCountryCode(key) == null)) {
                strong.add(entry);
            }
        }
        for (Object o : CollectionsKt.sortedWith(strong, new DispatchingComparator(new SortComparator(12), 23))) {
            Map.Entry entry = (Map.Entry) o;
            addEntry(out, type, resId, (String) entry.getKey(), ((Number) entry.getValue()).intValue());
        }

        // out.size() also counts entries that were in out before this call. Strict-pass tags come
        // back in the relaxed pass with the same key, so they replace themselves instead of
        // duplicating. The size is checked only once, so out can end up with more than 10 entries.
        if (out.size() < 10) {
            ArrayList relaxed = new ArrayList<>();
            for (Object o : counts.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String key = (String) entry.getKey();
                int count = ((Number) entry.getValue()).intValue();
                if (count >= 1 && isStrongTag(count, key, false) && (!excludeKnown || normalizeCountryCode(key) == null)) {
                    relaxed.add(entry);
                }
            }
            for (Object o : CollectionsKt.sortedWith(relaxed, new DispatchingComparator(new SortComparator(13), 24))) {
                Map.Entry entry = (Map.Entry) o;
                addEntry(out, type, resId, (String) entry.getKey(), ((Number) entry.getValue()).intValue());
            }
        }
    }

    /**
     * Picks the channel query from scopeKind's ordinal, which follows PlaylistSource's declaration
     * order. Ordinal 0 reads one group, 1 reads playlistId's channels through findAllInGroup, 2
     * reads all of the user's channels through findOrdered, and any other ordinal gives an empty
     * list.
     */
    public final List queryNames(NameRuleContext context) {
        int ordinal = context.scopeKind.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return CollectionsKt.emptyList();
                }
                return database.channelDao().findOrdered(context.userId);
            }
            if (context.playlistId == -1L) {
                return CollectionsKt.emptyList();
            }
            return database.channelDao().findAllInGroup(context.userId, context.playlistId);
        }
        // groupId -1 gives an empty list, and -999 selects the ungrouped channels of the playlist.
        // Other ids are looked up so that custom groups use their own query, and a group that is
        // not found gives an empty list.
        if (context.groupId == -1L) {
            return CollectionsKt.emptyList();
        }
        if (context.groupId == -999L) {
            return database.channelDao().getUngroupedNames(context.userId, context.playlistId);
        }
        GroupEntity group = database.groupDao().getGroupById(context.groupId);
        if (group == null) {
            return CollectionsKt.emptyList();
        }
        if (group.isCustom) {
            return database.channelDao().findCustomGroupOptions(context.userId, context.groupId, context.playlistId);
        }
        return database.channelDao().findGroupOptions(context.userId, context.playlistId, context.groupId);
    }

    // queryGroupNames is called only by app.sports.EpgCoroutineTaskUnbuiltKinds:
    // NameRuleEngineUnbuiltKinds.

    /**
     * The preview rows of a preset: each channel (or group) the context selects, with its current name
     * (the custom name when set), the name the preset gives it, and whether that differs. A row's id
     * is "channel:playlistId:channelId" or "group:groupId", which applyRules reads back. Runs off the
     * main thread (the DAO calls assert it).
     */
    public final List<ChannelListItem> collectEpgRules(NameRuleContext context, NameRulePreset preset) {
        ArrayList<ChannelListItem> rows = new ArrayList<>();
        if (context.targetMode == ContextScope.GROUPS) {
            String type = context.selectedContentType.key;
            // GROUP_ALL_PLAYLISTS lists the user's groups of this content type across all
            // playlists, while any other scope limits them to playlistId.
            List<GroupEntity> groups = context.scopeKind == PlaylistSource.GROUP_ALL_PLAYLISTS
                    ? database.groupDao().groupsByType(context.userId, type)
                    : database.groupDao().getGroupsByUser(context.userId, context.playlistId, type);
            for (GroupEntity group : groups) {
                // A group's current name is only its custom name, so a group without one is
                // previewed from the empty string.
                String current = group.getCustomName() == null ? "" : group.getCustomName();
                String renamed = NameRules.INSTANCE.applyPreset(current, preset);
                // rows.size() before the add is the row's position, 0 for the first row. The
                // changed flag is set only when the preset alters the name.
                rows.add(new ChannelListItem("group:" + group.id, null, null, null, null, null, renamed, group.type,
                        rows.size(), !renamed.equals(current), false, false, false, current));
            }
            return rows;
        }
        for (Object o : queryNames(context)) {
            // ParsedEntry as the channel DAO fills it: type = channel id, id = playlist id, name = the
            // playlist's name for the channel, url = its custom name, logo = playlist name, group = group name.
            app.epg3.ParsedEntry entry = (app.epg3.ParsedEntry) o;
            // A blank custom name counts as unset, so the name falls back to the playlist's name
            // and then to the empty string.
            String current = entry.url != null && !StringsKt.isBlank(entry.url) ? entry.url
                    : (entry.name == null ? "" : entry.name);
            String renamed = NameRules.INSTANCE.applyPreset(current, preset);
            rows.add(new ChannelListItem("channel:" + entry.id + ":" + entry.type, entry.group, null, null, null, null,
                    renamed, entry.logo, rows.size(), !renamed.equals(current), false, false, false, current));
        }
        return rows;
    }

    /**
     * Stores each row's new name (a channel's custom name, a group's custom name) and returns the ids of
     * the renamed channels or groups. Runs off the main thread.
     */
    public final List<Long> applyRules(NameRuleContext context, List<ChannelListItem> rows) {
        ArrayList<Long> affected = new ArrayList<>();
        for (ChannelListItem row : rows) {
            // Ids are split on ':'. "group:12" renames group 12, and "channel:5:40" updates
            // channel 40 of playlist 5 for context.userId. Other shapes are skipped, and a
            // non-numeric part makes Long.parseLong throw after earlier rows were already written.
            String[] parts = row.getId().split(":");
            if (parts.length == 2 && "group".equals(parts[0])) {
                long groupId = Long.parseLong(parts[1]);
                // Every row passed in is written, whether or not the preset changed its name.
                database.groupDao().renameGroup(groupId, row.getName());
                affected.add(groupId);
            } else if (parts.length == 3 && "channel".equals(parts[0])) {
                long channelId = Long.parseLong(parts[2]);
                database.chaineTVDao().updateName(row.getName(), context.userId, (int) channelId, Long.parseLong(parts[1]));
                affected.add(channelId);
            }
        }
        return affected;
    }
}
