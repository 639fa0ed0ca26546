/*
 * Predicate that accepts a ChaineTVEntity only when both its id and its sourceId equal those of
 * the entity given to the constructor. The tested object is cast to ChaineTVEntity, so any other
 * type throws ClassCastException.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.function.Predicate;

public final class ChannelMatchPredicate implements Predicate {
    public final int id;
    public final ChaineTVEntity entity;

    public ChannelMatchPredicate(ChaineTVEntity chaineTVEntity, int variant) {
        this.id = variant;
        this.entity = chaineTVEntity;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        boolean matches = false;
        // Every id value gives the same result. Case 0 returns true on a match; otherwise it
        // continues into default, which repeats the same comparison and yields false.
        switch (this.id) {
            case 0:
                ChaineTVEntity e = (ChaineTVEntity) obj;
                if (e.id == this.entity.id && e.sourceId == this.entity.sourceId) {
                    matches = true;
                    break;
                }
            default:
                ChaineTVEntity e2 = (ChaineTVEntity) obj;
                if (e2.id == this.entity.id && e2.sourceId == this.entity.sourceId) {
                    matches = true;
                }
                break;
        }
        return matches;
    }
}
