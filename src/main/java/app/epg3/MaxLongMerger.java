/*
 * Two-argument function that takes a String key and the current Long. It returns the candidate
 * when there is no current value or the candidate is larger, and the current value otherwise;
 * every kind does the same.
 */
package app.epg3;

import kotlin.jvm.functions.Function2;

public final class MaxLongMerger implements Function2 {
    public final int kind;
    public final long candidate;

    public MaxLongMerger(long candidateValue, int mergerKind) {
        this.kind = mergerKind;
        this.candidate = candidateValue;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int selectedKind = this.kind;
        String key = (String) obj;
        Long current = (Long) obj2;
        switch (selectedKind) {
            case 0:
                long proposed = this.candidate;
                // On a tie the existing Long is kept. For example, current 5 with candidate 7
                // gives 7, and current 9 with candidate 7 gives 9.
                return (current == null || proposed > current.longValue()) ? Long.valueOf(proposed) : current;
            case 1:
                long proposed2 = this.candidate;
                return (current == null || proposed2 > current.longValue()) ? Long.valueOf(proposed2) : current;
            default:
                long proposed3 = this.candidate;
                return (current == null || proposed3 > current.longValue()) ? Long.valueOf(proposed3) : current;
        }
    }
}
