/*
 * Builds lookup tables over a list of search results once, in the constructor, then answers
 * whether an event matches any result. Each result is wrapped in an Identity. byKey maps each
 * result's event key to the result, byToken maps every key an Identity builds to the identities
 * that built it, and sportNames lists the distinct sports. matches reads only byToken, so every
 * lookup depends on the keys built here.
 */
package app.sports;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Indexes search results by event key and by name token for fast event lookups.
 */
public final class ProviderIndex {

    public final ArrayList entries;
    public final LinkedHashMap byKey;
    public final Map byToken;
    public final ArrayList sportNames;

    public ProviderIndex(ArrayList results) {
        ArrayList identities = new ArrayList(CollectionsKt.collectionSizeOrDefault(results, 10));
        for (Object resultObj : results) {
            SportsSearchResult result = (SportsSearchResult) resultObj;
            identities.add(new Identity(result));
        }
        this.entries = identities;
        Regex namePattern = EventGroupingKt.getSeparatorPattern();
        // Sized to hold one key per result without rehashing, with a floor of 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(results, 10)), 16);
        LinkedHashMap keyMap = new LinkedHashMap(capacity);
        for (Object resultObj : results) {
            // Results sharing an event key overwrite one another: the last result wins but keeps
            // the first one's position.
            keyMap.put(EventGroupingKt.eventKey((SportsSearchResult) resultObj), resultObj);
        }
        byKey = keyMap;
        Map tokenMap = MapsKt.createMapBuilder();
        for (Object identityObj : this.entries) {
            Identity identity = (Identity) identityObj;
            for (String key : identity.buildKeys()) {
                Object values = tokenMap.get(key);
                if (values == null) {
                    values = new ArrayList();
                    tokenMap.put(key, values);
                }
                ((List) values).add(identity);
            }
        }
        // build returns a read-only map, so byToken cannot change after construction.
        byToken = MapsKt.build(tokenMap);
        ArrayList sports = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.entries, 10));
        for (Object identityObj : this.entries) {
            sports.add(((Identity) identityObj).getResult().getSport());
        }
        ArrayList nonBlankSports = new ArrayList();
        for (Object sport : sports) {
            if (!StringsKt.isBlank((String) sport)) {
                nonBlankSports.add(sport);
            }
        }
        LinkedHashSet countryCodes = SportsMatcher.countryCodes;
        // Keeps the first name of each canonical sport.
        HashSet seen = new HashSet();
        ArrayList distinctSports = new ArrayList();
        for (Object sport : nonBlankSports) {
            // add returns false for a canonical sport already seen, so only the first spelling in
            // result order survives; blank sports were already dropped.
            if (seen.add(SportsMatcher.canonicalSport((String) sport))) {
                distinctSports.add(sport);
            }
        }
        sportNames = distinctSports;
    }

    public final boolean matches(SportsEvent event) {
        event.getClass();
        LinkedHashSet countryCodes = SportsMatcher.countryCodes;
        String canonical = SportsMatcher.canonicalSport(event.getSport());
        // Sports in the individual list are looked up as players and all others as teams, and the
        // kind is part of the lookup key.
        EntityKind kind = EventGroupingKt.getIndividualSportNames().contains(canonical) ? EntityKind.PLAYER : EntityKind.TEAM;
        String eventKeyPart = SportsNameNormalizer.Companion.buildEventKey(event);
        List teamNames = SportsNameNormalizer.Companion.extractTeamNames(event);
        if (teamNames == null) {
            teamNames = CollectionsKt.emptyList();
        }
        for (Object nameObj : teamNames) {
            String name = (String) nameObj;
            String personKey = SportsNameNormalizer.Companion.personKey(name, canonical);
            // This string must equal a key built by Identity.buildKeys for the lookup to hit; any
            // other spelling finds no candidates.
            String cacheKey = canonical + ":" + kind + ":" + eventKeyPart + ":" + personKey;
            List candidates = (List) byToken.get(cacheKey);
            if (candidates == null) {
                candidates = CollectionsKt.emptyList();
            }
            for (Object candidateObj : candidates) {
                Identity candidate = (Identity) candidateObj;
                Set identityKeys = candidate.getKeys();
                // Candidates with no keys are skipped; the first key namesMatch accepts returns
                // true, and no team names or no hits give false.
                if (identityKeys != null && identityKeys.isEmpty()) {
                    continue;
                }
                for (Object identityNameObj : identityKeys) {
                    String identityName = (String) identityNameObj;
                    if (SportsNameNormalizer.Companion.namesMatch(identityName, name, canonical)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
