/*
 * Predicate whose kind picks one of three tests, each casting the operand and payload to the types
 * that test expects.
 */
package app.epg3;

import android.graphics.drawable.Drawable;

import app.wave.util.WaveUtils;
import app.privavia.sync.PendingChange;
import app.privavia.sync.SyncPayload;
import gradient.CacheEntry;

import java.util.function.Predicate;

public final class MatchPredicate implements Predicate {

    public final Object operand;
    public final int kind;

    public MatchPredicate(Object operand, int kind) {
        this.kind = kind;
        this.operand = operand;
    }

    @Override
    public final boolean test(Object payload) {
        switch (kind) {
            case 0:
                String literal = (String) operand;
                String value = (String)payload;
                // Prefix test: with literal "ab", "abc" passes while "xab" and null fail.
                return value != null && value.startsWith(literal);
            case 1:
                Drawable drawable = (Drawable) operand;
                CacheEntry cacheEntry = (CacheEntry)payload;
                // Passes when the entry's reference is cleared or points to this very drawable,
                // compared by identity rather than equals.
                return cacheEntry.drawableRef.get() == null || cacheEntry.drawableRef.get() == drawable;
            default:
                PendingChange pending = (PendingChange) operand;
                SyncPayload syncPayload = (SyncPayload)payload;
                // Passes only when the payload has a binding, the keys can merge and the payload
                // timestamp is not after intentAt; equal times pass.
                return !(syncPayload.binding == null || !WaveUtils.canMergeScrobbleKeys(pending.media, syncPayload.binding) || syncPayload.timestamp > pending.intentAt);
        }
    }
}
