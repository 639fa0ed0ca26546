/*
 * Lays out a title row whose title is capped to the width its other visible children leave free,
 * and shows or hides a "new" badge from an added-at time in seconds. The badge check runs on
 * attach and on each view or window visibility change. While the badge shows and the row is on
 * screen, a delayed re-check is posted for just after the new-content window closes. Each check,
 * and detaching, removes any pending re-check first, so at most one is queued.
 */
package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import app.dispatch2.SwitchRunnable;

import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;
import app.core.StringUtils;


public final class VodMetadataTitleRow extends LinearLayout {

    public TextView titleView;

    public TextView newBadgeView;

    /**
     * Epoch seconds; 0 or below never shows the badge.
     */
    public int addedAtSeconds;

    public final SwitchRunnable badgeRefreshRunnable;

    public VodMetadataTitleRow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.badgeRefreshRunnable = new SwitchRunnable(this, 21);
    }

    // Shows the badge while the item is inside the new-content period and re-checks once that period runs out.
    public final void updateNewBadge() {
        TextView textView = this.newBadgeView;
        if (textView != null) {
            SwitchRunnable switchRunnable = this.badgeRefreshRunnable;
            removeCallbacks(switchRunnable);
            long currentTimeMillis = System.currentTimeMillis();
            int period = PlaylistUtils.getNewContentWindowHours(getContext());
            boolean show = false;
            if (PlaylistUtils.isNewContentBadgeEnabled(getContext()) && this.addedAtSeconds > 0) {
                // The 1000L literal keeps the product in long arithmetic, since a present-day
                // seconds value times 1000 overflows int.
                long addedAtMillis = this.addedAtSeconds * 1000L;
                // Example: if periodToHours gives 24 and the item was added 10 hours ago, the
                // difference is within 86,400,000 ms and the badge shows; at 25 hours, or with a
                // future time, it hides.
                show = currentTimeMillis >= addedAtMillis
                        && currentTimeMillis - addedAtMillis <= StringUtils.periodToHours(period) * DateUtils.HOUR_IN_MILLIS;
            }
            textView.setVisibility(show ? View.VISIBLE : View.GONE);
            // No re-check is queued while hidden or detached, because the attach and visibility
            // callbacks run this method again.
            if (show && isAttachedToWindow() && isShown() && getWindowVisibility() == View.VISIBLE) {
                long addedAtMillis = this.addedAtSeconds * 1000L;
                // The delay is the time left in the window plus 1 ms, so the re-check lands where
                // the inclusive bound fails: 24-hour window, added 10 hours ago, gives 14 hours
                // and 1 ms.
                postDelayed(switchRunnable,
                        StringUtils.periodToHours(period) * DateUtils.HOUR_IN_MILLIS + addedAtMillis - currentTimeMillis + 1L);
            }
        }
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateNewBadge();
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        removeCallbacks(this.badgeRefreshRunnable);
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onFinishInflate() {
        super.onFinishInflate();
        // If either id is missing, the null field makes updateNewBadge or onMeasure skip its work.
        this.titleView = (TextView) findViewById(R.id.tvFilmTitle);
        this.newBadgeView = (TextView) findViewById(R.id.tvVodNewContentBadge);
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextView textView = this.titleView;
        // Mode 0 is UNSPECIFIED, which gives no width to share, so the cap is left as it was.
        if (textView != null && View.MeasureSpec.getMode(widthMeasureSpec) != 0) {
            int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // The other children are measured unconstrained so each takes its natural width out of
            // the total.
            int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            for (int index = 0; index < getChildCount(); index++) {
                View childAt = getChildAt(index);
                // Visibility 8 is GONE; Space children are skipped and reserve nothing. Example:
                // width 400, padding 16 each side, one badge 60 wide with 4 margin each side
                // leaves 300.
                if (childAt != textView && !(childAt instanceof Space) && childAt.getVisibility() != 8) {
                    measureChildWithMargins(childAt, makeMeasureSpec, 0, heightMeasureSpec, 0);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                    availableWidth -= layoutParams.getMarginEnd() + layoutParams.getMarginStart() + childAt.getMeasuredWidth();
                }
            }
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // The title's own margins come off last, floored at zero: 300 with margins of 4 each
            // side gives a cap of 292.
            int max = Math.max(0, availableWidth - (layoutParams2.getMarginEnd() + layoutParams2.getMarginStart()));
            // setMaxWidth requests a new layout, so it is called only on change to avoid repeated
            // passes.
            if (textView.getMaxWidth() != max) {
                textView.setMaxWidth(max);
            }
        }
        // The parent measure runs after the cap is set, so the title is measured against it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override // android.view.View
    public final void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        updateNewBadge();
    }

    @Override // android.view.View
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateNewBadge();
    }
}
