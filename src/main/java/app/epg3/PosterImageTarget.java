/*
 * Glide target for one poster. It first clears the activity's lastRequestKey if that key still
 * names this tag, then asks PosterCrossfader whether itemId's request is still the current one.
 * Only a current request reaches the ImageTarget superclass and calls onLoadComplete with its
 * requestId; a superseded result is dropped without touching the view.
 */
package app.epg3;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.albevo.wave_iptv.FilmsActivity;

import imageload.ImageTarget;

import com.bumptech.glide.request.transition.Transition;
import app.core.PosterCrossfader;

/**
 * Poster target that ignores results of superseded requests.
 */
public final class PosterImageTarget extends ImageTarget {
    public final FilmsActivity activity;
    public final String tag;
    public final PosterCrossfader posterCache;
    public final long itemId;
    public final long requestId;

    public PosterImageTarget(FilmsActivity activity, ImageView view, String tag, PosterCrossfader posterCache, long itemId, long requestId) {
        super(view, 1);
        this.activity = activity;
        this.tag = tag;
        this.posterCache = posterCache;
        this.itemId = itemId;
        this.requestId = requestId;
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        Drawable drawable = (Drawable) resource;
        // The request for this tag has finished.
        if (TextUtils.equals(this.activity.lastRequestKey, this.tag)) {
            this.activity.lastRequestKey = null;
        }

        // Clearing the key comes before this check, so even a superseded request releases
        // lastRequestKey.
        if (!posterCache.isCurrentRequest(itemId)) {
            return;
        }

        super.onResourceReady(drawable, transition);
        // currentSection changes only for successful, current loads; onLoadFailed leaves it as it
        // was.
        this.activity.currentSection = this.tag;
        posterCache.onLoadComplete(itemId, requestId);
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        // The request for this tag has finished.
        if (TextUtils.equals(this.activity.lastRequestKey, this.tag)) {
            this.activity.lastRequestKey = null;
        }

        if (!posterCache.isCurrentRequest(itemId)) {
            return;
        }

        super.onLoadFailed(drawable);
        posterCache.onLoadComplete(itemId, requestId);
    }
}
