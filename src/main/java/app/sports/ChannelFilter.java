/*
 * Decides whether one entry passes a per-sport filter, as a Kotlin one-argument predicate. invoke
 * first picks which filter applies, then runs three checks in order: broadcast countries, required
 * text terms, then competition rules. It returns false at the first check that fails. Entries
 * without broadcasts never pass, whatever the filter holds.
 */
package app.sports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Returns whether an entry passes the broadcast-country, term and competition filters.
 */
public final class ChannelFilter implements Function1 {
    public final SportsFilter settings;
    public final SportsCenterSettings settingsStore;
    public final SportsFilter fallbackSettings;
    public final ArrayList blockedTerms;
    public final boolean filterEnabled;

    public ChannelFilter(SportsFilter settings, SportsCenterSettings settingsStore, SportsFilter fallbackSettings, ArrayList blockedTerms, boolean filterEnabled) {
        this.settings = settings;
        this.settingsStore = settingsStore;
        this.fallbackSettings = fallbackSettings;
        this.blockedTerms = blockedTerms;
        this.filterEnabled = filterEnabled;
    }

    @Override
    public final Object invoke(Object obj) {
        Entry entry = (Entry) obj;
        entry.getClass();
        // Filter precedence is the explicit settings, then the store's filter for the entry's
        // sport, then the fallback, which must be non-null when the first two are missing.
        SportsFilter resolved = this.settings;
        if (resolved == null) {
            resolved = this.settingsStore.getSportFilters().get(entry.getSport());
            if (resolved == null) {
                resolved = this.fallbackSettings;
            }
        }
        Set broadcastCountries = resolved.getBroadcastCountries();
        boolean matches = false;
        if (entry.getHasBroadcasts()) {
            // An empty broadcast-country filter means no restriction; otherwise one of the entry's
            // countries must be in it, e.g. filter {GB, US} with entry {FR, US} continues at US,
            // while {FR} or an empty set returns false.
            if (!broadcastCountries.isEmpty()) {
                Set set = entry.getBroadcastCountries();
                if (set != null && set.isEmpty()) {
                    return matches;
                }
                Iterator it = set.iterator();
                do {
                    if (!it.hasNext()) {
                        return matches;
                    }
                } while (!broadcastCountries.contains((String) it.next()));
            }
            String text = entry.getText();
            ArrayList terms = this.blockedTerms;
            int size = terms.size();
            // The entry is rejected as soon as its text lacks any term.
            for (int index = 0; index < size; index++) {
                // ignoreCase is false, so each term must appear with the same case, e.g. "Cup" is
                // not found in "world cup final"; an empty term list passes this check.
                if (!StringsKt.contains(text, (CharSequence) terms.get(index), false)) {
                    return matches;
                }
            }
            if (this.filterEnabled) {
                LinkedHashSet countryCodes = SportsMatcher.countryCodes;
                Competition competition = entry.getCompetition();
                boolean majorOnly = resolved.getMajorOnly();
                Set competitionCountries = resolved.getCompetitionCountries();
                // With majorOnly set, a non-major competition leaves matches false.
                if (!majorOnly || competition.getMajor()) {
                    // The competition-country filter is ignored when empty or when the competition
                    // is international; otherwise one of the competition's countries must be in
                    // it, and a competition with no countries fails.
                    if (!competitionCountries.isEmpty() && !competition.getInternational()) {
                        Set competitionCountryCodes = competition.getCountries();
                        if (competitionCountryCodes == null || !competitionCountryCodes.isEmpty()) {
                            Iterator it2 = competitionCountryCodes.iterator();
                            do {
                                if (!it2.hasNext()) {
                                    return matches;
                                }
                            } while (!competitionCountries.contains((String) it2.next()));
                            matches = true;
                        }
                    } else {
                        matches = true;
                    }
                }
            } else {
                matches = true;
            }
        }
        return matches;
    }
}
