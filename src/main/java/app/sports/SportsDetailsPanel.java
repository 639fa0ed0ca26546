/*
 * Places the qualities strip and the stats block beneath the preview inside the event details
 * layout and animates the strip open and closed. setExpanded records the target state and either
 * jumps progress or animates it; updateLayout reads progress to set the strip's alpha and
 * visibility and to translate both views. The layout-change listener is attached to all four
 * views, and the destroyed flag stops further work.
 */
package app.sports;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wavetvplayer.R;

import app.ui.LayoutChangeDispatcher;
import kotlin.collections.CollectionsKt;

public final class SportsDetailsPanel {

    public final View previewLayout;
    public final View statsLayout;
    public final View qualitiesScroll;
    public final ViewGroup infoLayout;
    public final Rect bounds = new Rect();
    public final LayoutChangeDispatcher layoutListener;

    public boolean destroyed;
    public boolean expanded;
    public float progress;
    public ValueAnimator animator;

    public SportsDetailsPanel(View detailsLayout) {
        infoLayout = detailsLayout.findViewById(R.id.layoutSportsEventDetailsInfo);
        previewLayout = detailsLayout.findViewById(R.id.layoutSportsEventDetailsPreview);
        qualitiesScroll = detailsLayout.findViewById(R.id.scrollSportsPreviewQualities);
        statsLayout = detailsLayout.findViewById(R.id.layoutSportsEventDetailsStats);

        layoutListener = new LayoutChangeDispatcher(this, 1);
        for (var view : CollectionsKt.listOf(infoLayout, previewLayout, qualitiesScroll, statsLayout)) {
            view.addOnLayoutChangeListener(layoutListener);
        }

        updateLayout();
    }

    public static void setExpanded(SportsDetailsPanel panel, boolean expanded) {
        var view = panel.infoLayout;
        // Does nothing on a destroyed panel or when the state does not change, so repeated calls
        // do not restart the animation.
        if (panel.destroyed || panel.expanded == expanded) return;

        panel.expanded = expanded;

        var animator1 = panel.animator;
        // Any running animation is cancelled, and the new one starts from the current progress, so
        // reversing midway continues from where it stopped.
        if (animator1 != null) {
            animator1.cancel();
        }
        panel.animator = null;

        var newValue = expanded ? 1.0f : 0.0f;

        // When animations are off or the view is not attached and laid out, progress jumps
        // straight to the end value.
        if (!ValueAnimator.areAnimatorsEnabled() || !view.isAttachedToWindow() || !view.isLaidOut()) {
            panel.progress = newValue;
            panel.updateLayout();
            return;
        }

        // Runs first so an expand makes the strip visible before the first frame.
        panel.updateLayout();

        var animator2 = ValueAnimator.ofFloat(panel.progress, newValue);
        // Expanding takes 220 ms, collapsing 160 ms.
        animator2.setDuration(expanded ? 220L : 160L);
        animator2.setInterpolator(new DecelerateInterpolator(1.5f));
        animator2.addUpdateListener(new AnimationUpdater(panel, 0));
        animator2.start();

        panel.animator = animator2;
    }

    public final void updateLayout() {
        if (destroyed) return;

        // While collapsing, the strip stays visible as long as progress is above 0.
        var visible = expanded || progress > 0;
        qualitiesScroll.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        qualitiesScroll.setAlpha(progress);

        // Skips positioning until both views have a measured height, since offsets computed from
        // zero heights would misplace them.
        if (previewLayout.getHeight() == 0 || statsLayout.getHeight() == 0) return;

        var width = previewLayout.getWidth();
        var height = previewLayout.getHeight();
        var rect = bounds;
        rect.set(0, 0, width, height);

        // Converts the preview's bounds into infoLayout coordinates, so rect.bottom is the
        // preview's bottom edge there.
        infoLayout.offsetDescendantRectToMyCoords(previewLayout, rect);

        var l1 = qualitiesScroll.getLayoutParams();
        l1.getClass();
        var l1m = (ViewGroup.MarginLayoutParams) l1;
        var l2 = statsLayout.getLayoutParams();
        l2.getClass();
        var l2m = (ViewGroup.MarginLayoutParams) l2;

        var qualitiesSpace = qualitiesScroll.getHeight() + l1m.topMargin + l1m.bottomMargin;
        // Example: preview bottom 200, top margin 8 and strip top 300 give translationY -92,
        // placing the strip 8 px under the preview.
        var dy1 = rect.bottom + l1m.topMargin - qualitiesScroll.getTop();
        qualitiesScroll.setTranslationY(dy1);

        dy1 = rect.bottom + l2m.topMargin - statsLayout.getTop();
        // The stats block is placed under the preview, then pushed down by the strip's height plus
        // margins times progress: height 40, margins 8 and 8 and progress 0.5 give 28 px.
        statsLayout.setTranslationY(dy1 + qualitiesSpace * progress);
    }
}
