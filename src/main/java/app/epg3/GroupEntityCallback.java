/*
 * Adapts a FilmsActivity group action to a Kotlin Function1 that receives the chosen GroupEntity.
 * Kind 0 adds the stored value under the stored label to that group, and any other kind removes
 * it. Both return Unit.INSTANCE.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GroupEntityCallback implements Function1 {
    public final int kind;
    public final FilmsActivity activity;
    public final Object value;
    public final String label;

    public GroupEntityCallback(FilmsActivity activity, Object value, String label, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
        this.label = label;
    }

    @Override
    public final Object invoke(Object entity) {
        // The argument must be a GroupEntity. Any other type throws ClassCastException before
        // either action runs.
        GroupEntity group = (GroupEntity) entity;
        switch (kind) {
           case 0: {
              DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
              activity.addEntityToGroup(group, value, label);
              return Unit.INSTANCE;
           }
           default: {
              DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
              activity.removeFromGroup(group, value, label);
              return Unit.INSTANCE;
           }
        }
    }
}
