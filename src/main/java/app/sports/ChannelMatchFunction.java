/*
 * Scores one TV channel against a set of name signatures and keeps it only if the score reaches
 * the threshold. Candidate names come from the channel's display name and raw name; they are
 * trimmed, blanks are dropped and duplicates are removed by compact form. Each remaining name then
 * expands into cached signature variants. The score is the highest matchScore over every target
 * and variant pair, divided by 100, and a passing channel is wrapped as a ScoredChannel carrying
 * that score.
 */
package app.sports;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Maps each {@link ChaineTVEntity} to its best match score against the target name signatures.
 * Returns null if below threshold.
 */
public final class ChannelMatchFunction implements Function1 {
    /**
     * Targets hold Signature values. The threshold is compared with matchScore divided by 100,
     * so a raw 85 becomes 0.85.
     */
    public final ArrayList targets;  public final float threshold;  public final boolean strict;

    public ChannelMatchFunction(EventGuideRepository repository, ArrayList targets, float threshold, boolean strict) { this.targets = targets; this.threshold = threshold; this.strict = strict; }

    @Override
    public final Object invoke(Object p0) {
        var chaineTV = (ChaineTVEntity) p0;

        // Collect candidate names: display name, then raw name
        String displayName = chaineTV.getDisplayName();
        // When the display name is null or blank, the first entry falls back to the raw name, so
        // both entries can be the same; a null raw name becomes an empty string, which the blank
        // filter below removes.
        List potentialNames = CollectionsKt.listOf(
                displayName != null && !StringsKt.isBlank(displayName)
                        ? displayName :
                        chaineTV.name != null ? chaineTV.name : "",
                chaineTV.name != null ? chaineTV.name : ""
        );

        // Trim, drop blanks and deduplicate by compact name
        ArrayList trimmedNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(potentialNames, 10));
        for (Object name : potentialNames) {
            String trimmed = StringsKt.trim((String) name).toString();
            trimmedNames.add(trimmed);
        }

        List distinctCandidates = new ArrayList();
        for (Object element : trimmedNames) {
            if (!StringsKt.isBlank((String) element)) {
                distinctCandidates.add(element);
            }
        }

        // Names with the same compactName result count once and the first seen is kept, so the
        // display name wins over an equivalent raw name.
        HashSet seen = new HashSet();
        List uniqueCandidates = new ArrayList();
        for (Object element : distinctCandidates) {
            if (seen.add(TeamNameMatcher.compactName((String) element))) {
                uniqueCandidates.add(element);
            }
        }

        // Build name variants for each candidate
        ArrayList allVariants = new ArrayList();
        for (Object element : uniqueCandidates) {
            String candidate = (String) element;
            // Variants come from the shared variantCache keyed by the candidate name, and every
            // candidate's variants are pooled into one list before scoring.
            List raw = (List) TeamNameMatcher.variantCache.getOrCompute(candidate, new SportsQueryLambda(candidate, 0));
            CollectionsKt.toCollection((Iterable) raw, allVariants);
        }

        // Find max similarity score across all targets × variants
        Iterator targetIter = targets.iterator();
        // Starting at 0 means a channel with no targets or no variants scores 0, and it then
        // passes only when the threshold is 0 or below.
        float finalScore = 0.0f;
        if (targetIter.hasNext()) {
            var firstTarget = (Signature) targetIter.next();
            Iterator variantIter = allVariants.iterator();
            Float maxFirst = null;
            if (variantIter.hasNext()) {
                Signature firstVariant = (Signature) variantIter.next();
                // A matchScore of 72, for example, becomes 0.72; the first variant seeds
                // bestScore, so no sentinel value is needed.
                float bestScore = TeamNameMatcher.matchScore(firstTarget, firstVariant, strict) / 100.0f;
                while (variantIter.hasNext()) {
                    Object variant = variantIter.next();
                    float score = TeamNameMatcher.matchScore(firstTarget, (Signature) variant, strict) / 100.0f;
                    bestScore = Math.max(bestScore, score);
                }
                maxFirst = bestScore;
            }
            finalScore = maxFirst != null ? maxFirst : 0.0f;
            // Each remaining target repeats the same max-over-variants scan, and finalScore keeps
            // the largest value, so one strong target match is enough.
            while (targetIter.hasNext()) {
                Object nextTarget = targetIter.next();
                Iterator maxIter = allVariants.iterator();
                Float maxScore = null;
                if (maxIter.hasNext()) {
                    Object firstScoreVariant = maxIter.next();
                    float bestScore = TeamNameMatcher.matchScore((Signature) nextTarget, (Signature) firstScoreVariant, strict) / 100.0f;
                    while (maxIter.hasNext()) {
                        Object variant = maxIter.next();
                        float score = TeamNameMatcher.matchScore((Signature) nextTarget, (Signature) variant, strict) / 100.0f;
                        bestScore = Math.max(bestScore, score);
                    }
                    maxScore = bestScore;
                }
                finalScore = Math.max(finalScore, maxScore != null ? maxScore.floatValue() : 0.0f);
            }
        }

        // The comparison is inclusive: with a threshold of 0.85, a score of exactly 0.85 is kept,
        // while 0.84 yields null.
        return finalScore >= threshold ? new ScoredChannel(chaineTV, finalScore) : null;
    }
}
