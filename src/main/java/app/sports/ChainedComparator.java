/*
 * Defers first to a primary comparator and applies a kind-specific tie-breaker only when it
 * returns 0. The argument supplies what the tie-breaker needs: a Context for kind 0, nothing for
 * kind 1 and a second Comparator for any other kind. Kind 0 orders tied items by playlist title
 * after diacritics are removed. Kind 1 puts live programmes before non-live ones. Other kinds
 * compare group display names with the supplied comparator. The casts of primary, argument and the
 * compared objects all depend on kind, so each kind must be built with matching types.
 */
package app.sports;

import android.content.Context;

import app.callbacks.DispatchingComparator;
import app.callbacks.TvMyWaveItem;
import app.epg3.AscendingFieldComparator;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

public final class ChainedComparator implements Comparator {
    public final int kind;
    public final Comparator primary;
    public final Object argument;

    public ChainedComparator(Comparator comparator, Object argument, int kind) {
        this.kind = kind;
        this.primary = comparator;
        this.argument = argument;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i = this.kind;
        Object obj3 = this.argument;
        Comparator comparator = this.primary;
        switch (i) {
            case 0:
                Context context = (Context) obj3;
                int iCompare = ((DispatchingComparator) comparator).compare(obj, obj2);
                if (iCompare == 0) {
                    // compareValues orders a null title before any non-null one and otherwise uses
                    // natural String order, which is case-sensitive.
                    iCompare = ComparisonsKt.compareValues(DayUtils.INSTANCE.removeDiacritics(DayUtils.INSTANCE.playlistTitle(context, (TvMyWaveItem) obj)), DayUtils.INSTANCE.removeDiacritics(DayUtils.INSTANCE.playlistTitle(context, (TvMyWaveItem) obj2)));
                }
                return iCompare;
            case 1:
                int iCompare2 = ((DispatchingComparator) comparator).compare(obj, obj2);
                if (iCompare2 == 0) {
                    ScoredProgram scoredProgram = (ScoredProgram) obj;
                    long j = scoredProgram.getItem().getDetailStartUtcMillis();
                    long j2 = scoredProgram.getItem().getDetailEndUtcMillis();
                    TvMyWaveItem otherItem = ((ScoredProgram) obj2).getItem();
                    // The flags are negated because false sorts before true. A live item maps to
                    // false and so comes first, while two live or two non-live items stay tied at
                    // 0.
                    iCompare2 = ComparisonsKt.compareValues(Boolean.valueOf(!EventGuideRepository.isLive(j, j2)), Boolean.valueOf(!EventGuideRepository.isLive(otherItem.getDetailStartUtcMillis(), otherItem.getDetailEndUtcMillis())));
                }
                return iCompare2;
            default:
                int iCompare3 = ((AscendingFieldComparator) comparator).compare(obj, obj2);
                if (iCompare3 == 0) {
                    Comparator comparator2 = (Comparator) obj3;
                    GroupEntity groupEntity = (GroupEntity) obj;
                    String strI = groupEntity.customName;
                    // The display name is customName unless that is null or blank, then
                    // originalName, then the empty string. For example, a customName of "  " with
                    // an originalName of "Sports" compares as "Sports".
                    if (strI == null || StringsKt.isBlank(strI)) {
                        strI = groupEntity.originalName;
                        if (strI == null) {
                            strI = "";
                        }
                    }
                    GroupEntity groupEntity2 = (GroupEntity) obj2;
                    String strI2 = groupEntity2.customName;
                    if (strI2 == null || StringsKt.isBlank(strI2)) {
                        strI2 = groupEntity2.originalName;
                        if (strI2 == null) {
                            strI2 = "";
                        }
                    }
                    iCompare3 = comparator2.compare(strI, strI2);
                }
                return iCompare3;
        }
    }
}
