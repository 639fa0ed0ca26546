/*
 * Resolves titles and stream names to keys and numeric indexes for one provider. build reads the
 * provider's labels and precomputes, for each normalized title variant, the key and index it
 * points to, setting aside variants that labels disagree on. register and assignIndex then bind
 * normalized explicit keys to resolved keys and indexes, dropping a key, and every key resolved
 * through it, once its mappings conflict. lookupKey and lookupIndex read those bindings, and
 * drainPendingRemovals hands queued index-to-key changes to the caller once. None of the methods
 * are synchronized.
 */
package app.core;

import app.epg3.LabelData;

import com.albevo.wave_iptv.AppDatabase;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TitleIndex {
    /**
     * A token of 1 to 18 letters, digits or &+._- followed by a colon; group 1 is the rest, e.g.
     * "uk: news hd" gives "news hd".
     */
    public static final Pattern TITLE_PREFIX_PATTERN = Pattern.compile("^[\\p{L}\\p{N}&+._-]{1,18}\\s*:\\s*(.+)$");
    /**
     * Title variant to label key, holding only variants that no two labels disagreed on.
     */
    public final HashMap<String, String> keyByTitle;
    /**
     * Variants claimed with two different keys; once here, build never puts them back into
     * keyByTitle.
     */
    public final HashSet<String> ambiguousTitles;
    /**
     * Variant to label index, paired with ambiguousIndexes exactly as keyByTitle is with
     * ambiguousTitles.
     */
    public final HashMap<String, Integer> indexByTitle;
    public final HashSet<String> ambiguousIndexes;
    /**
     * Keyed by normalized explicit key, not by title, and maps it to the resolved key chosen by
     * register or assignIndex.
     */
    public final HashMap<String, String> keyByNormalizedTitle;
    /**
     * Dropped explicit keys: lookups answer null and register ignores them until assignIndex
     * rebinds them.
     */
    public final HashSet<String> removedKeys;
    public final HashMap<String, Integer> indexByKey;
    /**
     * Keys seen with two indexes or dropped; lookupIndex answers null for them.
     */
    public final HashSet<String> conflictedKeys;
    public final HashMap<Integer, String> valueByIndex;
    /**
     * Only positive indexes with a non-empty normalized default get an entry.
     */
    public final HashMap<Integer, String> defaultValueByIndex;
    /**
     * First desired key register saw per index; assignIndex overwrites it.
     */
    public final HashMap<Integer, String> latestKeyByIndex;
    /**
     * Key last returned by assignIndex per index, reused as its desired key next time.
     */
    public final HashMap<Integer, String> latestIndexByIndex;
    /**
     * Index to a key that differs from the index's value, held until drained.
     */
    public final HashMap<Integer, String> pendingRemovals;

    public TitleIndex(HashMap<String, String> keyByTitle, HashSet<String> ambiguousTitles, HashMap<String, Integer> indexByTitle, HashSet<String> ambiguousIndexes, HashMap<Integer, String> valueByIndex, HashMap<Integer, String> defaultValueByIndex) {
        this.keyByTitle = keyByTitle;
        this.ambiguousTitles = ambiguousTitles;
        this.indexByTitle = indexByTitle;
        this.ambiguousIndexes = ambiguousIndexes;
        this.keyByNormalizedTitle = new HashMap<>();
        this.removedKeys = new HashSet<>();
        this.indexByKey = new HashMap<>();
        this.conflictedKeys = new HashSet<>();
        this.valueByIndex = valueByIndex;
        this.defaultValueByIndex = defaultValueByIndex;
        this.latestKeyByIndex = new HashMap<>();
        this.latestIndexByIndex = new HashMap<>();
        this.pendingRemovals = new HashMap<>();
    }

    /**
     * Returns, in insertion order and without duplicates, the normalized title, the title after
     * prefix stripping, and both with every non-letter, non-digit run removed: "UK: Sport: News
     * One" gives "uk: sport: news one", "news one", "uksportnewsone" and "newsone". A null or
     * blank title gives an empty set.
     */
    public static Set<String> titleVariants(String title) {
        String normalized = normalizeTitle(title);
        if (normalized == null) {
            return Collections.emptySet();
        }
        LinkedHashSet<String> variants = new LinkedHashSet<>();
        variants.add(normalized);
        String providerPrefix = null;
        boolean matched = false;
        if (!normalized.isEmpty()) {
            String current = normalized;
            // Strip up to two "prefix:" segments from the title
            for (int depth = 0; depth < 2; depth++) {
                Matcher matcher = TITLE_PREFIX_PATTERN.matcher(current);
                if (!matcher.matches()) {
                    break;
                }
                String stripped = matcher.group(1) == null ? "" : matcher.group(1).trim();
                if (stripped.isEmpty() || stripped.equals(current)) {
                    break;
                }
                current = stripped;
                matched = true;
            }
            // providerPrefix holds what remains after stripping, and stays null when no prefix
            // matched.
            providerPrefix = matched ? current : null;
        }
        if (providerPrefix != null && !providerPrefix.isEmpty()) {
            variants.add(providerPrefix);
        }
        String compactTitle = normalizeTitle(normalized);
        String compactTitle2 = null;
        if (compactTitle != null) {
            // A title made only of punctuation yields no compact form rather than an empty string.
            String withoutPunctuation = compactTitle.replaceAll("[^\\p{L}\\p{N}]+", "");
            if (!withoutPunctuation.isEmpty()) {
                compactTitle2 = withoutPunctuation;
            }
        }
        if (compactTitle2 != null) {
            variants.add(compactTitle2);
        }
        String compactProviderPrefix = normalizeTitle(providerPrefix);
        if (compactProviderPrefix != null) {
            String withoutPunctuation2 = compactProviderPrefix.replaceAll("[^\\p{L}\\p{N}]+", "");
            if (!withoutPunctuation2.isEmpty()) {
                compactProviderPrefix = withoutPunctuation2;
            } else {
                compactProviderPrefix = null;
            }
        }
        if (compactProviderPrefix != null) {
            variants.add(compactProviderPrefix);
        }
        return variants;
    }

    /**
     * With a database and a positive providerId, each label stores its subtitle under its index
     * and, when its built key is non-empty, offers every title variant to the key and index maps;
     * otherwise only the filtered defaults are kept.
     */
    public static TitleIndex build(AppDatabase database, long providerId, Map<Integer, String> defaultValueByIndex) {
        HashMap<String, String> keyByTitle = new HashMap<>();
        HashSet<String> ambiguousTitles = new HashSet<>();
        HashMap<String, Integer> indexByTitle = new HashMap<>();
        HashSet<String> ambiguousIndexes = new HashSet<>();
        HashMap<Integer, String> valueByIndex = new HashMap<>();
        HashMap<Integer, String> normalizedDefaults = new HashMap<>();
        if (defaultValueByIndex != null) {
            for (Map.Entry<Integer, String> entry : defaultValueByIndex.entrySet()) {
                if (entry.getKey() != null && entry.getKey().intValue() > 0) {
                    String normalized = StringUtils.normalize(entry.getValue());
                    if (!normalized.isEmpty()) {
                        normalizedDefaults.put(entry.getKey(), normalized);
                    }
                }
            }
        }
        if (database != null && providerId > 0L) {
            try {
                ArrayList<LabelData> labels = database.chaineTVDao().findNamesByPlaylist(providerId);
                int size = labels.size();
                for (int i = 0; i < size; i++) {
                    LabelData label = labels.get(i);
                    if (label != null) {
                        // The subtitle is stored even when the label's key turns out empty below.
                        valueByIndex.put(label.index, StringUtils.normalize(label.subtitle));
                        String key = StringUtils.buildKey(null, label.subtitle, label.title, null);
                        if (!key.isEmpty()) {
                            Set<String> variants = titleVariants(label.title);
                            if (!variants.isEmpty()) {
                                for (String variant : variants) {
                                    // A variant claimed with two different keys is removed and
                                    // marked ambiguous, and later labels cannot reclaim it.
                                    String existingKey = keyByTitle.get(variant);
                                    if (existingKey == null) {
                                        if (!ambiguousTitles.contains(variant)) {
                                            keyByTitle.put(variant, key);
                                        }
                                    } else if (!existingKey.equals(key)) {
                                        keyByTitle.remove(variant);
                                        ambiguousTitles.add(variant);
                                    }
                                    int labelIndex = label.index;
                                    Integer existingIndex = indexByTitle.get(variant);
                                    if (existingIndex == null) {
                                        if (!ambiguousIndexes.contains(variant)) {
                                            indexByTitle.put(variant, Integer.valueOf(labelIndex));
                                        }
                                    } else if (existingIndex.intValue() != labelIndex) {
                                        indexByTitle.remove(variant);
                                        ambiguousIndexes.add(variant);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                // A failed read leaves the index with whatever was collected
            }
        }
        return new TitleIndex(keyByTitle, ambiguousTitles, indexByTitle, ambiguousIndexes, valueByIndex, normalizedDefaults);
    }

    /**
     * Whitespace-only input becomes the "__empty__" sentinel, while input that
     * StringUtils.normalize empties becomes null, so a blank key stays distinguishable from an
     * unusable one.
     */
    public static String normalizeKey(String key) {
        if (key == null) {
            return null;
        }
        String trimmed = key.trim();
        if (trimmed.isEmpty()) {
            return "__empty__";
        }
        String normalized = StringUtils.normalize(trimmed);
        if (normalized.isEmpty()) {
            return null;
        }
        return normalized;
    }

    /**
     * Trims, applies NFKC, collapses whitespace runs to one space and lowercases with the root
     * locale, so " News One  HD " with a no-break space inside becomes "news one hd"; null or
     * blank input gives null.
     */
    public static String normalizeTitle(String value) {
        if (value == null) {
            return null;
        }
        String normalized = value.trim();
        if (normalized.isEmpty()) {
            return null;
        }
        try {
            normalized = Normalizer.normalize(normalized, Normalizer.Form.NFKC);
        } catch (Exception e) {
            // Keep the trimmed value when normalization fails
        }
        String collapsed = normalized.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
        return collapsed.isEmpty() ? null : collapsed;
    }

    /**
     * Returns a copy and clears the queue, so each entry is handed out once; an empty queue gives
     * an immutable empty map.
     */
    public final Map<Integer, String> drainPendingRemovals() {
        if (this.pendingRemovals.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Integer, String> snapshot = new HashMap<>(this.pendingRemovals);
        this.pendingRemovals.clear();
        return snapshot;
    }

    /**
     * Repeats full passes until one removes nothing: each entry resolving to a removed key is
     * dropped with its index, marked removed and conflicted, purged from the pending and latest
     * maps, and then counts as removed itself. With A resolving to B and C to A, removing B drops
     * A, then C. Callers handle removedKey's own entry.
     */
    public final void removeKeyCascade(String removedKey) {
        HashSet<String> pendingRemoved = new HashSet<>();
        pendingRemoved.add(removedKey);
        boolean changed = true;
        while (changed) {
            changed = false;
            Iterator<Map.Entry<String, String>> iterator = this.keyByNormalizedTitle.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                if (pendingRemoved.contains(item.getValue())) {
                    String itemKey = item.getKey();
                    iterator.remove();
                    this.indexByKey.remove(itemKey);
                    this.removedKeys.add(itemKey);
                    this.conflictedKeys.add(itemKey);
                    removeFromPending(itemKey);
                    removeFromLatest(itemKey);
                    pendingRemoved.add(itemKey);
                    changed = true;
                }
            }
        }
    }

    /**
     * Binds an explicit key to what a title resolves to through the precomputed variant maps.
     * Nothing changes when the title is blank, the explicit key is unusable or already removed, no
     * key resolves, or the index's default differs from the explicit key.
     */
    public final void register(String rawKey, String title) {
        Set<String> variants = titleVariants(title);
        if (variants.isEmpty()) {
            return;
        }
        String normalizedTitle = normalizeTitle(title);
        // streamIndex uses only the exact normalized title; primaryVariantIndex falls back to the
        // one index all unambiguous variants agree on, and is null when two disagree.
        Integer streamIndex = null;
        if (normalizedTitle != null && !this.ambiguousIndexes.contains(normalizedTitle)) {
            streamIndex = this.indexByTitle.get(normalizedTitle);
        }
        Integer primaryVariantIndex = streamIndex;
        if (primaryVariantIndex == null) {
            for (String variant : variants) {
                if (this.ambiguousIndexes.contains(variant)) {
                    continue;
                }
                Integer variantIndex = this.indexByTitle.get(variant);
                if (variantIndex == null) {
                    continue;
                }
                if (primaryVariantIndex == null) {
                    primaryVariantIndex = variantIndex;
                } else if (!primaryVariantIndex.equals(variantIndex)) {
                    primaryVariantIndex = null;
                    break;
                }
            }
        }
        String primaryKey = null;
        if (normalizedTitle != null && !this.ambiguousTitles.contains(normalizedTitle)) {
            primaryKey = this.keyByTitle.get(normalizedTitle);
        }
        String explicitKey = normalizeKey(rawKey);
        String safeKey = null;
        // safeKey is the key every unambiguous variant agrees on, null if two differ; the exact
        // title's primaryKey is the fallback.
        for (String variant2 : variants) {
            if (this.ambiguousTitles.contains(variant2)) {
                continue;
            }
            String variantKey = this.keyByTitle.get(variant2);
            if (variantKey == null) {
                continue;
            }
            if (safeKey == null) {
                safeKey = variantKey;
            } else if (!safeKey.equals(variantKey)) {
                safeKey = null;
                break;
            }
        }
        if ((safeKey == null && streamIndex == null) || explicitKey == null) {
            return;
        }
        if (this.removedKeys.contains(explicitKey)) {
            return;
        }
        String finalKey = safeKey != null ? safeKey : primaryKey;
        if (finalKey == null) {
            return;
        }
        boolean explicitValid = rawKey != null && !StringUtils.normalize(rawKey).isEmpty();
        String explicitNormalized = StringUtils.normalizeKey(explicitKey);
        // Keys whose StringUtils.normalizeKey form starts with "dummy" are flagged: an explicit
        // dummy key loses to a resolved non-dummy one unless the index value is blank.
        boolean explicitDummy = explicitNormalized != null && explicitNormalized.startsWith("dummy");
        String namePrefix = StringUtils.normalizeKey(finalKey);
        boolean finalDummy = namePrefix != null && namePrefix.startsWith("dummy");
        String currentIndexValue = primaryVariantIndex != null ? this.valueByIndex.get(primaryVariantIndex) : null;
        boolean indexValueIsBlank = primaryVariantIndex != null && (currentIndexValue == null || currentIndexValue.isEmpty());
        String defaultIndexKey = primaryVariantIndex != null ? this.defaultValueByIndex.get(primaryVariantIndex) : null;
        if (defaultIndexKey != null && !defaultIndexKey.equals(explicitKey)) {
            return;
        }
        String indexLatestKey = primaryVariantIndex != null ? this.latestKeyByIndex.get(primaryVariantIndex) : null;
        // When set, the resolved key is used instead of the explicit one
        boolean keepResolved = defaultIndexKey != null || indexLatestKey != null || (streamIndex == null && !indexValueIsBlank) || (!indexValueIsBlank && explicitDummy && !finalDummy);
        // Priority: the index default, then the index's latest key, then the explicit key, else
        // the resolved key. conflictingKey is set when the chosen default or explicit key differs
        // from the index value, e.g. explicit "news1" against value "newsone" queues the index
        // with "news1".
        String desiredKey = finalKey;
        String conflictingKey = null;
        if (defaultIndexKey != null) {
            desiredKey = defaultIndexKey;
            if (primaryVariantIndex != null && !defaultIndexKey.equals(currentIndexValue)) {
                conflictingKey = defaultIndexKey;
            }
        } else if (indexLatestKey != null) {
            desiredKey = indexLatestKey;
        } else if (!keepResolved && !"__empty__".equals(explicitKey) && explicitValid) {
            desiredKey = explicitKey;
            if (primaryVariantIndex != null && (currentIndexValue == null || currentIndexValue.isEmpty() || !explicitKey.equals(currentIndexValue))) {
                conflictingKey = explicitKey;
            }
        }
        // A key already bound to a different resolved key is unbound, marked removed and cascaded
        // rather than rebound.
        String seedKey = this.keyByNormalizedTitle.get(explicitKey);
        if (seedKey == null) {
            this.keyByNormalizedTitle.put(explicitKey, desiredKey);
        } else if (!seedKey.equals(desiredKey)) {
            this.keyByNormalizedTitle.remove(explicitKey);
            this.indexByKey.remove(explicitKey);
            this.removedKeys.add(explicitKey);
            this.conflictedKeys.add(explicitKey);
            removeFromPending(explicitKey);
            removeFromLatest(explicitKey);
            removeKeyCascade(explicitKey);
            return;
        }
        // The first index per key sticks; a later different index marks the key conflicted instead
        // of overwriting it.
        if (primaryVariantIndex != null && !this.conflictedKeys.contains(explicitKey)) {
            Integer currentIndex = this.indexByKey.get(explicitKey);
            if (currentIndex == null) {
                this.indexByKey.put(explicitKey, primaryVariantIndex);
            } else if (!currentIndex.equals(primaryVariantIndex)) {
                this.indexByKey.remove(explicitKey);
                this.conflictedKeys.add(explicitKey);
            }
        }
        if (primaryVariantIndex != null) {
            this.latestKeyByIndex.putIfAbsent(primaryVariantIndex, desiredKey);
        }
        if (conflictingKey != null && primaryVariantIndex != null) {
            this.pendingRemovals.put(primaryVariantIndex, conflictingKey);
        }
    }

    /**
     * Binds a proposed key to a positive index and returns its desired key, or null for a
     * non-positive index or an unusable or blank proposal. The desired key is the index default,
     * else the index's last assigned key, else the index value unless its normalized form starts
     * with "dummy" and differs from the proposal, else the proposal; index 4 with neither default
     * nor prior assignment and value "newsone" gives "newsone".
     */
    public final String assignIndex(int index, String proposedKey) {
        String normalizedProposed = normalizeKey(proposedKey);
        if (index > 0 && normalizedProposed != null && !"__empty__".equals(normalizedProposed)) {
            String indexValue = this.valueByIndex.get(index);
            String desiredKey = this.defaultValueByIndex.get(index);
            String storedKey = this.latestIndexByIndex.get(index);
            if (desiredKey == null) {
                if (storedKey != null) {
                    desiredKey = storedKey;
                } else if (indexValue != null && !indexValue.isEmpty()) {
                    String indexKeyNormalized = StringUtils.normalizeKey(indexValue);
                    boolean indexDummy = indexKeyNormalized != null && indexKeyNormalized.startsWith("dummy");
                    desiredKey = (!indexDummy || normalizedProposed.equals(indexValue)) ? indexValue : normalizedProposed;
                } else {
                    desiredKey = normalizedProposed;
                }
            }
            String existingCurrent = this.keyByNormalizedTitle.get(normalizedProposed);
            Integer existingIndex = this.indexByKey.get(normalizedProposed);
            // When already bound this way, only latestIndexByIndex is refreshed, and keys on the
            // index are re-pointed only if the desired key changed.
            boolean isUpToDate = desiredKey.equals(existingCurrent) && existingIndex != null && existingIndex.intValue() == index && !this.removedKeys.contains(normalizedProposed) && !this.conflictedKeys.contains(normalizedProposed);
            if (isUpToDate) {
                this.latestIndexByIndex.put(index, desiredKey);
                if (desiredKey.equals(storedKey)) {
                    return desiredKey;
                }
                updateKeys(index, desiredKey);
                return desiredKey;
            }
            // A proposal bound to another key or index is unbound first, with keys resolved
            // through it, and clears the old index's last assigned key if that was the proposal.
            if (existingCurrent != null && (!desiredKey.equals(existingCurrent) || existingIndex == null || existingIndex.intValue() != index)) {
                this.keyByNormalizedTitle.remove(normalizedProposed);
                this.indexByKey.remove(normalizedProposed);
                if (existingIndex != null && normalizedProposed.equals(this.latestIndexByIndex.get(existingIndex))) {
                    this.latestIndexByIndex.remove(existingIndex);
                }
                removeKeyCascade(normalizedProposed);
            }
            // The proposal is then rebound from scratch; the index's queued change is re-added
            // only when desiredKey differs from the index value.
            removeFromPending(normalizedProposed);
            removeFromLatest(normalizedProposed);
            this.pendingRemovals.remove(index);
            this.keyByNormalizedTitle.put(normalizedProposed, desiredKey);
            this.removedKeys.remove(normalizedProposed);
            this.indexByKey.put(normalizedProposed, index);
            this.conflictedKeys.remove(normalizedProposed);
            this.latestKeyByIndex.put(index, desiredKey);
            this.latestIndexByIndex.put(index, desiredKey);
            updateKeys(index, desiredKey);
            if (!desiredKey.equals(indexValue)) {
                this.pendingRemovals.put(index, desiredKey);
            }
            return desiredKey;
        }
        return null;
    }

    /**
     * key must be non-null, since equals is called on it.
     */
    public final void removeFromPending(String key) {
        Iterator<Map.Entry<Integer, String>> iterator = this.pendingRemovals.entrySet().iterator();
        while (iterator.hasNext()) {
            if (key.equals(iterator.next().getValue())) {
                iterator.remove();
            }
        }
    }

    public final void removeFromLatest(String key) {
        Iterator<Map.Entry<Integer, String>> iterator = this.latestKeyByIndex.entrySet().iterator();
        while (iterator.hasNext()) {
            if (key.equals(iterator.next().getValue())) {
                iterator.remove();
            }
        }
    }

    /**
     * Names are normalized like explicit keys, so a blank name reads the "__empty__" entry.
     */
    public final String lookupKey(String streamName) {
        String normalized = normalizeKey(streamName);
        if (normalized == null || this.removedKeys.contains(normalized)) {
            return null;
        }
        return this.keyByNormalizedTitle.get(normalized);
    }

    /**
     * Keys seen with more than one index, or dropped, also answer null.
     */
    public final Integer lookupIndex(String streamName) {
        String normalized = normalizeKey(streamName);
        if (normalized == null || this.removedKeys.contains(normalized) || this.conflictedKeys.contains(normalized)) {
            return null;
        }
        return this.indexByKey.get(normalized);
    }

    /**
     * Every non-removed key bound to index is re-pointed at canonicalKey, so keys sharing an index
     * resolve alike.
     */
    public final void updateKeys(int index, String canonicalKey) {
        for (Map.Entry<String, Integer> entry : this.indexByKey.entrySet()) {
            if (entry.getValue() != null && entry.getValue().intValue() == index && !this.removedKeys.contains(entry.getKey())) {
                String keyName = entry.getKey();
                this.keyByNormalizedTitle.put(keyName, canonicalKey);
            }
        }
    }
}
