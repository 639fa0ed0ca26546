package app.ranges;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.ranges.IntRange;
import kotlin.collections.SetsKt;

// Scores a set of match ranges within a text: a range on word boundaries adds little,
// a short fragment inside a word adds most, so a lower total means a better match.
public abstract class SpanScorer {
    public static final Set emptySet = SetsKt.emptySet();

    public static final Pair scoreRanges(String text, ArrayList ranges) {
        // The base score is 2.0, so an empty range list still scores 2.0.
        double score = 2.0;
        for (Object item : ranges) {
            IntRange range = (IntRange) item;
            int start = range.getFirst();
            // IntRange is inclusive: 2..4 gives length 3.
            int length = (range.getLast() - start) + 1;
            // Also true when the range itself starts on a space; charAt(start - 1) is reached only
            // when start > 0.
            boolean startsAtBoundary = start == 0 || text.charAt(start) == ' ' || text.charAt(start - 1) == ' ';
            boolean endsAtBoundary = range.getLast() == text.length() - 1
                    || text.charAt(range.getLast()) == ' '
                    || (range.getLast() + 1 < text.length() && text.charAt(range.getLast() + 1) == ' ');
            // Both boundaries add 0.2 and a start boundary alone adds 0.4. Otherwise a length of 3
            // or more adds 0.8 and a shorter one 1.6. One whole word scores 2.2.
            score += startsAtBoundary && endsAtBoundary
                    ? 0.2
                    : startsAtBoundary ? 0.4 : length >= 3 ? 0.8 : 1.6;
        }
        return TuplesKt.to(score, ranges);
    }
}
