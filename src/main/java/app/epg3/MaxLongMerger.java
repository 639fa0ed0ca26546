package app.epg3;

import kotlin.jvm.functions.Function2;

/**
 * Map merge function. It keeps the larger of the stored value and candidate, and a null stored
 * value takes the candidate. Stored 5 with candidate 9 gives 9, and stored 9 with candidate 5
 * keeps 9. All kinds behave alike and the key is ignored.
 */
public final class MaxLongMerger implements Function2 {
    public final int kind;
    public final long candidate;

    public MaxLongMerger(long j, int i) {
        this.kind = i;
        this.candidate = j;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        String key = (String) obj;
        Long l = (Long) obj2;
        switch (i) {
            case 0:
                long j = this.candidate;
                return (l == null || j > l.longValue()) ? Long.valueOf(j) : l;
            case 1:
                long j2 = this.candidate;
                return (l == null || j2 > l.longValue()) ? Long.valueOf(j2) : l;
            default:
                long j3 = this.candidate;
                return (l == null || j3 > l.longValue()) ? Long.valueOf(j3) : l;
        }
    }
}
