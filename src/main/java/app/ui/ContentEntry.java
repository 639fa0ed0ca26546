package app.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target of the hero title logo (HeroTitleAnimator.loadLogo). A result counts only while the
 * layer still holds the same title (isSameTitle with the seq and generation captured at load) and
 * nothing has been shown yet: a loaded logo is set and its layer shown with the logo; a failed load
 * falls back to the text title, as the failed-start path does.
 */
public final class ContentEntry extends CustomViewTarget<ImageView, Drawable> {
    public final HeroTitleAnimator animator;
    public final CatchupCandidate layer;
    public final long seq;
    public final long generation;

    public ContentEntry(HeroTitleAnimator animator, ImageView logoView, CatchupCandidate layer, long seq, long generation) {
        super(logoView);
        this.animator = animator;
        this.layer = layer;
        this.seq = seq;
        this.generation = generation;
    }

    private boolean isCurrent() {
        return this.animator.isSameTitle(this.layer, this.seq, this.generation) && this.animator.isReady() && !this.animator.hasShown;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        if (isCurrent()) {
            this.view.setImageDrawable(resource);
            this.animator.showLayer(this.layer, true);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (isCurrent()) {
            this.animator.swapLayers();
        }
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        this.view.setImageDrawable(placeholder);
    }
}
