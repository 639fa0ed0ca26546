/*
 * A predicate whose kind selects how the tested object is compared against the long operand,
 * casting the argument to the type that kind expects. Kinds 1, 2, 3 and the default test equality
 * or a prefix, kind 0 tests how far a map value trails operand, and kinds 4 and 5 negate helper
 * checks on outbox entities.
 */
package entitlement;

import android.view.animation.DecelerateInterpolator;

import androidx.leanback.widget.GeneralHelpers;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;

import java.util.Map;
import java.util.function.Predicate;

import app.epg3.AppUtils;

import app.sync3.ManagedPlaylistBinding;

public final class ValueMatcher implements Predicate {
    public final long operand;
    public final int kind;

    public ValueMatcher(long j, int type) {
        this.kind = type;
        this.operand = j;
    }

    @Override
    public final boolean test(Object any) {
        boolean match = false;

        // An argument of the wrong type for the kind throws ClassCastException.
        switch (this.kind) {
            case 3:
                // Operand 42 matches "42:abc" but not "420:x".
                return ((String) any).startsWith(this.operand + ":");
            case 5:
                if (!GeneralHelpers.Companion.isPendingConfirmation((PrivaViaOutboxEntity) any, this.operand)) {
                    return true;
                }
                break;
            case 0:
                // Matches entries whose value trails operand by more than 300,000, for example
                // 1,000,000 against 699,999.
                if (operand - (Long) ((Map.Entry) any).getValue() > 300000) {
                    return true;
                }
                break;
            case 4:
                if (!AppUtils.isScrobbleStartPending((PrivaViaOutboxEntity) any, this.operand)) {
                    return true;
                }
                return false;
            case 1:
                GroupEntity it2 = (GroupEntity) any;
                DecelerateInterpolator d = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Null groups never match.
                if (it2 != null && it2.getId() == this.operand) {
                    return true;
                }
                break;
            case 2:
                return ((ManagedPlaylistBinding) any).localPlaylistId == this.operand;
            default:
                return ((Long) any).longValue() == this.operand;
        }
        return match;
    }
}
