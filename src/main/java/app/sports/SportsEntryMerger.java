/*
 * Turns a raw list of broadcasts into an ordered list with one entry per channel and country key.
 * Broadcasts pass through ValueMapper filter and map steps that produce Prepared values, which are
 * bucketed by channel in first-seen order and then by country. Entries without a country join the
 * channel's first known country. Each country bucket collapses into one broadcast built from a
 * canonical entry, and the merged list is sorted and unwrapped back to broadcasts.
 */
package app.sports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.callbacks.DispatchingComparator;
import app.callbacks.LazySupplier;
import app.callbacks.ValueMapper;
import app.misc.DispatchHolder;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/** Groups broadcasts by channel and country, merges each group into one entry and sorts the result. */
public abstract class SportsEntryMerger {

    public static final DispatchHolder sportKeyFactory = new DispatchHolder(5, (byte) 0);
    /**
     * Matches one or more whitespace characters followed by a lowercase "hd" at the very end of a
     * string.
     */
    public static final Regex hdSuffix = new Regex("\\s+hd$");
    public static final Lazy lazyDefault = LazyKt.lazy(new LazySupplier(3));

    /**
     * Zero or one broadcast skips grouping and sorting; a single entry is only dropped if its
     * channel name is blank, and an empty list returns an empty list.
     */
    public static ArrayList<SportsBroadcast> groupAndMerge(List entries) {
        // Fast path: fewer than 2 broadcasts - just filter blanks
        if (entries.size() < 2) {
            ArrayList nonBlank = new ArrayList();
            for (Object entry : entries) {
                if (!StringsKt.isBlank(((SportsBroadcast) entry).getChannelName())) {
                    nonBlank.add(entry);
                }
            }
            return nonBlank;
        }

        // Map each broadcast to a prepared entry and group by channel
        Sequence prepared = SequencesKt.map(
                SequencesKt.filter(
                        CollectionsKt.asSequence((Iterable) entries),
                        new ValueMapper(8)),
                new ValueMapper(9));

        // LinkedHashMap keeps channels in first-appearance order, which fixes the merge order
        // before the final sort.
        LinkedHashMap channelGroups = new LinkedHashMap();
        for (Iterator iterator = prepared.iterator(); iterator.hasNext();) {
            Object entry = iterator.next();
            String channel = ((Prepared) entry).identity.getChannel();
            Object bucket = channelGroups.get(channel);
            if (bucket == null) {
                bucket = new ArrayList();
                channelGroups.put(channel, bucket);
            }
            ((List) bucket).add(entry);
        }

        // Within each channel group, sub-group by country and merge each sub-group
        ArrayList merged = new ArrayList();
        for (Object channelValue : channelGroups.values()) {
            List channelBucket = (List) channelValue;
            ArrayList countries = new ArrayList(CollectionsKt.collectionSizeOrDefault(channelBucket, 10));
            for (Object item : channelBucket) {
                countries.add(((Prepared) item).identity.getCountry());
            }

            // Distinct non-empty countries; the first one is used for entries without a country
            ArrayList nonEmptyCountries = new ArrayList();
            for (Object country : countries) {
                if (((String) country).length() > 0) {
                    nonEmptyCountries.add(country);
                }
            }
            // Kotlin toSet keeps encounter order, so firstOrNull picks the earliest non-empty
            // country seen in this channel.
            Set fallbackCountries = CollectionsKt.toSet(nonEmptyCountries);

            LinkedHashMap countryGroups = new LinkedHashMap();
            for (Object item : channelBucket) {
                String key = ((Prepared) item).identity.getCountry();
                // For a channel with entries from FR, blank and DE, the blank one joins the FR
                // bucket; if no entry has a country, all of them share the empty key.
                if (key.length() == 0) {
                    key = (String) CollectionsKt.firstOrNull(fallbackCountries);
                    if (key == null) {
                        key = "";
                    }
                }
                Object bucket = countryGroups.get(key);
                if (bucket == null) {
                    bucket = new ArrayList();
                    countryGroups.put(key, bucket);
                }
                ((List) bucket).add(item);
            }

            ArrayList mergedBucket = new ArrayList(CollectionsKt.collectionSizeOrDefault(countryGroups.values(), 10));
            for (Object countryValue : countryGroups.values()) {
                List bucket = (List) countryValue;
                // Prefer an entry with a non-blank country name as the canonical one
                Prepared canonical = null;
                // A bucket always holds at least one item because it is created on its first add,
                // so the first() fallback below cannot throw.
                for (Object item : bucket) {
                    String countryName = ((Prepared) item).broadcast.getCountryName();
                    if (countryName != null && !StringsKt.isBlank(countryName)) {
                        canonical = (Prepared) item;
                        break;
                    }
                }
                if (canonical == null) {
                    canonical = (Prepared) CollectionsKt.first(bucket);
                }

                SportsBroadcast broadcast = canonical.broadcast;
                String mergedId = broadcast.getChannelId();
                // When the canonical entry has no channel id, one is borrowed from the same
                // bucket; mergedId stays null only if no entry in the bucket has one.
                if (mergedId == null) {
                    // Take the first channel id found in the bucket
                    for (Object item : bucket) {
                        String id = ((Prepared) item).broadcast.getChannelId();
                        if (id != null) {
                            mergedId = id;
                            break;
                        }
                    }
                }

                // The merged broadcast keeps the canonical entry's channel and country names, and
                // is paired with the canonical identity used by the sort below.
                SportsBroadcast mergedBroadcast = new SportsBroadcast(mergedId, broadcast.getChannelName(), broadcast.getCountryName());
                mergedBucket.add(new Prepared(mergedBroadcast, canonical.identity));
            }

            CollectionsKt.toCollection(mergedBucket, merged);
        }

        // Sort the merged entries and extract their broadcasts
        KeyComparator comparator = new KeyComparator(3);
        // Kotlin sortedWith is stable, so entries whose keys compare equal keep their
        // channel-then-country grouping order.
        Iterable sorted = (Iterable) CollectionsKt.sortedWith(merged, new DispatchingComparator(comparator, 4));
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (Object item : sorted) {
            result.add(((Prepared) item).broadcast);
        }
        return result;
    }
}
