/*
 * Runs one of the group membership actions on a FilmsActivity for a stored group, item and content
 * type, chosen by the variant. Variants 0 and 3 do no work themselves. Each wraps a new task of
 * variant 1 or 5 and hands it to activity.runGuarded, so the real removal or addition is carried
 * out through that method. Variants 1 and 4 remove the item from the group, while 2 and every
 * other value add it.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupActionTask implements Runnable {

    public final int variant;

    public final FilmsActivity activity;

    public final GroupEntity group;

    /**
     * The entity being added or removed; it is typed as Object and passed unchanged to the
     * activity.
     */
    public final Object item;

    public final String contentType;

    public GroupActionTask(FilmsActivity activity, GroupEntity groupEntity, Object entity, String type, int actionVariant) {
        this.variant = actionVariant;
        this.activity = activity;
        this.group = groupEntity;
        this.item = entity;
        this.contentType = type;
    }

    @Override
    public final void run() {
        int selectedVariant = this.variant;
        String type = this.contentType;
        Object entity = this.item;
        GroupEntity groupEntity = this.group;
        FilmsActivity activity = this.activity;
        switch (selectedVariant) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Variant 0 becomes a guarded removal: the copy keeps the same group, item and
                // type and uses variant 1.
                this.activity.runGuarded(new GroupActionTask(this.activity, this.group, this.item, this.contentType, 1), null);
                return;
            }
            case 1: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.removeFromGroup(groupEntity, entity, type);
                return;
            }
            case 2: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.addEntityToGroup(groupEntity, entity, type);
                return;
            }
            case 3: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Variant 3 becomes a guarded addition through variant 5, which lands in the
                // default branch.
                this.activity.runGuarded(new GroupActionTask(this.activity, this.group, this.item, this.contentType, 5), null);
                return;
            }
            case 4: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.removeFromGroup(groupEntity, entity, type);
                return;
            }
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.addEntityToGroup(groupEntity, entity, type);
                return;
            }
        }
    }
}
