/*
 * Orders objects of several entity types in ascending order. sortKey chooses both the type each
 * argument is cast to and the field compared, so a list must hold only the type its key expects,
 * or compare throws ClassCastException. Keys 0, 7 and 8 read EPG entries; 1 to 5 and 17 read
 * schedules; 6 and 9 to 15 read groups; 16 and 19 read files; 18 and every other value read
 * channels. Each case ends in Kotlin's compareValues, which puts a null before any non-null value
 * and otherwise uses compareTo.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

public final class AscendingFieldComparator implements Comparator {
    /**
     * Fixed at construction, so one instance always compares by the same key and a sort never
     * mixes rules.
     */
    public final int sortKey;

    public AscendingFieldComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object entry1, Object entry2) {
        long jLongValue;
        long jLongValue2;
        switch (sortKey){
            case 0:{
                String sortKey = ((EPGEntity) entry1).startTime;
                // A null start time becomes the empty string, which sorts before every non-empty
                // time. The comparison is on text, so it matches time order only when all start
                // times share one fixed-width format; for example "9:00" sorts after "10:00".
                String finalkey = sortKey == null ? "" : sortKey;

                String value = ((EPGEntity) entry2).startTime;
                String value1 = (value != null ? value : "");

                return ComparisonsKt.compareValues(finalkey,value1);
            }
            case 1:{
                // Ranks schedules by getSourceOrder alone. Collections.sort and List.sort are
                // stable, so schedules with equal source order keep their previous relative order.
                return ComparisonsKt.compareValues(((SourceRankedSchedule) entry1).getSourceOrder(), ((SourceRankedSchedule) entry2).getSourceOrder());
            }
            case 2:{
                // Uses the raw startsAtMillis field, whereas keys 3 to 5 go through
                // ChannelEpgRepository.getStartTime.
                return ComparisonsKt.compareValues(((ProgramGuideSchedule)entry1).startsAtMillis, ((ProgramGuideSchedule)entry2).startsAtMillis);
            }
            case 3:{
                // Cases 3, 4 and 5 are identical: all compare ChannelEpgRepository.getStartTime.
                final long jW = ChannelEpgRepository.INSTANCE.getStartTime((ProgramGuideSchedule) entry1);
                return ComparisonsKt.compareValues(jW, ChannelEpgRepository.INSTANCE.getStartTime((ProgramGuideSchedule) entry2));
            }
            case 4:{
                final long jW2 = ChannelEpgRepository.INSTANCE.getStartTime((ProgramGuideSchedule) entry1);
                return ComparisonsKt.compareValues(jW2, ChannelEpgRepository.INSTANCE.getStartTime((ProgramGuideSchedule) entry2));
            }
            case 5:{
                final long jW3 = ChannelEpgRepository.INSTANCE.getStartTime((ProgramGuideSchedule) entry1);
                return ComparisonsKt.compareValues(jW3, ChannelEpgRepository.INSTANCE.getStartTime((ProgramGuideSchedule) entry2));
            }
            case 6: {
                return ComparisonsKt.compareValues(((GroupEntity) entry1).order, ((GroupEntity) entry2).order);
            }
            case 7: {
                // The first value of the pair from parseTimes is used as the start. When
                // parseTimes returns null, the entry gets Long.MAX_VALUE, so it goes to the end,
                // and two such entries compare equal.
                Pair pairJd = EpgFragment.parseTimes((EPGEntity) entry1);
                if (pairJd != null) {
                    jLongValue = ((Number) pairJd.getFirst()).longValue();
                } else {
                    jLongValue = Long.MAX_VALUE;
                }
                Pair pair = EpgFragment.parseTimes((EPGEntity) entry2);
                if (pair != null) {
                    jLongValue2 = ((Number) pair.getFirst()).longValue();
                } else {
                    jLongValue2 = Long.MAX_VALUE;
                }
                return ComparisonsKt.compareValues(Long.valueOf(jLongValue), Long.valueOf(jLongValue2));
            }
            case 8: {
                // Same rule as key 7, so the two keys give the same order.
                Pair pairJd2 = EpgFragment.parseTimes((EPGEntity) entry1);
                if (pairJd2 != null) {
                    jLongValue = ((Number) pairJd2.getFirst()).longValue();
                } else {
                    jLongValue = Long.MAX_VALUE;
                }
                Pair pair2 = EpgFragment.parseTimes((EPGEntity) entry2);
                if (pair2 != null) {
                    jLongValue2 = ((Number) pair2.getFirst()).longValue();
                } else {
                    jLongValue2 = Long.MAX_VALUE;
                }
                return ComparisonsKt.compareValues(Long.valueOf(jLongValue), Long.valueOf(jLongValue2));
            }
            case 9: {
                return ComparisonsKt.compareValues(((GroupEntity) entry1).order, ((GroupEntity) entry2).order);
            }
            case 10: {
                return ComparisonsKt.compareValues(((GroupEntity) entry1).order, ((GroupEntity) entry2).order);
            }
            case 11 :{
                return ComparisonsKt.compareValues(((GroupEntity) entry1).order, ((GroupEntity) entry2).order);
            }
            case 12: {
                // The name used is customName, or originalName when that is null, or the empty
                // string when both are null. Both names are lowercased with the device's default
                // locale, so "News" and "news" compare equal and "apple" sorts before "Banana".
                String customName = ((GroupEntity) entry1).customName;
                if (customName == null) {
                    customName = ((GroupEntity) entry1).originalName;
                    if (customName == null) {
                        customName = "";
                    }
                }
                String lowerCase = customName.toLowerCase(Locale.getDefault());

                String customName2 = ((GroupEntity) entry2).customName;
                if (customName2 == null) {
                    customName2 = ((GroupEntity) entry2).originalName;
                    if (customName2 == null) {
                        customName2 = "";
                    }
                }
                String lowerCase2 = customName2.toLowerCase(Locale.getDefault());

                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
            }
            case 13: {
                return ComparisonsKt.compareValues(((GroupEntity) entry1).order, ((GroupEntity) entry2).order);
            }
            case 14: {
                // Same name fallback and lowercasing as key 12.
                String customName = ((GroupEntity) entry1).customName;
                if (customName == null) {
                    customName = ((GroupEntity) entry1).originalName;
                    if (customName == null) {
                        customName = "";
                    }
                }
                String lowerCase = customName.toLowerCase(Locale.getDefault());
                String customName2 = ((GroupEntity) entry2).customName;
                if (customName2 == null) {
                    customName2 = ((GroupEntity) entry2).originalName;
                    if (customName2 == null) {
                        customName2 = "";
                    }
                }
                String lowerCase2 = customName2.toLowerCase(Locale.getDefault());

                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
            }
            case 15: {
                // Same as key 12, with the second name lowercased inline in the return.
                String customName = ((GroupEntity) entry1).customName;
                if (customName == null) {
                    customName = ((GroupEntity) entry1).originalName;
                    if (customName == null) {
                        customName = "";
                    }
                }
                String lowerCase = customName.toLowerCase(Locale.getDefault());

                String customName2 = ((GroupEntity) entry2).customName;
                if (customName2 == null) {
                    customName2 = ((GroupEntity) entry2).originalName;
                    if (customName2 == null) {
                        customName2 = "";
                    }
                }

                return ComparisonsKt.compareValues(lowerCase, customName2.toLowerCase(Locale.getDefault()));
            }
            case 16 :{
                // File.lastModified returns 0 for a missing file or on an I/O error, so such files
                // sort before all others, and the rest run oldest first.
                return ComparisonsKt.compareValues(Long.valueOf(((File) entry1).lastModified()), Long.valueOf(((File) entry2).lastModified()));
            }
            case 17: {
                // Same comparison as key 2.
                return ComparisonsKt.compareValues(((ProgramGuideSchedule) entry1).startsAtMillis, ((ProgramGuideSchedule) entry2).startsAtMillis);
            }
            case 18: {
                // The label is the display name unless it is null or only whitespace, then name,
                // then the empty string. Unlike the group name keys, nothing is lowercased, so
                // "Zed" sorts before "abc".
                String label = ((ChaineTVEntity) entry1).getDisplayName();
                if (label == null || StringsKt.isBlank(label)) {
                    label = ((ChaineTVEntity) entry1).name;
                    if (label == null) {
                        label = "";
                    }
                }
                String label2 = "";
                String displayName2 = ((ChaineTVEntity) entry2).getDisplayName();
                if (displayName2 != null && !StringsKt.isBlank(displayName2)) {
                    // Returning here skips the name fallback for the second channel; both paths
                    // apply the same label rule.
                    return ComparisonsKt.compareValues(label, displayName2);
                }
                String name = ((ChaineTVEntity) entry2).name;
                if (name != null) {
                    label2 = name;
                }
                return ComparisonsKt.compareValues(label, label2);
            }
            case 19: {
                // File names are compared case-insensitively by lowercasing. getName is only the
                // last path part, so files in different folders with the same name compare equal.
                String lowerCase = ((File) entry1).getName().toLowerCase(Locale.getDefault());

                return ComparisonsKt.compareValues(lowerCase, ((File) entry2).getName().toLowerCase(Locale.getDefault()));
            }
            default: {
                // Any key not listed above, including negative ones, uses the channel label rule
                // of key 18.
                String label = ((ChaineTVEntity) entry1).getDisplayName();
                if (label == null || StringsKt.isBlank(label)) {
                    label = ((ChaineTVEntity) entry1).name;
                    if (label == null) {
                        label = "";
                    }
                }
                String label2 = "";
                String displayName2 = ((ChaineTVEntity) entry2).getDisplayName();
                if (displayName2 != null && !StringsKt.isBlank(displayName2)) {
                    return ComparisonsKt.compareValues(label, displayName2);
                }
                String name = ((ChaineTVEntity) entry2).name;
                if (name != null) {
                    label2 = name;
                }
                return ComparisonsKt.compareValues(label, label2);
            }
        }
    }

    /**
     * The fragment argument is not stored, so this constructor behaves like the one-argument form.
     */
    public AscendingFieldComparator(EpgFragment fragment, int sortKey) {
        this.sortKey = sortKey;
    }
}
