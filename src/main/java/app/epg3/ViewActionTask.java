/*
 * Defers a group menu call on a FilmsActivity for one item, anchored to a view. Variant 0 calls
 * showGroupPicker and any other value calls showGroupMenuAsync; both receive the stored anchor and
 * item.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class ViewActionTask implements Runnable {

    public final int variant;

    public final FilmsActivity activity;

    public final Object item;

    /**
     * The view passed as the first argument to whichever activity method the variant selects.
     */
    public final View anchor;

    public ViewActionTask(FilmsActivity activity, Object item, View anchor, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.item = item;
        this.anchor = anchor;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.showGroupPicker(this.anchor, this.item);
                return;
            }
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.showGroupMenuAsync(this.anchor, this.item);
                return;
            }
        }
    }
}
