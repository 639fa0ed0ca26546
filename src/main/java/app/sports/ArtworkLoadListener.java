/*
 * Glide listener for loadImage requests that ignores results once the binder no longer owns its
 * container. A failure while still bound posts a DispatchTask in mode 1 onto the image view,
 * carrying the same binder, index, URL list and onDone.
 */
package app.sports;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.tasks.DispatchTask;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ArtworkLoadListener implements RequestListener<Drawable> {
    public final ArtworkBinder holder; public final int index; public final List urls;
    public final Function0 onDone;

    public ArtworkLoadListener(ArtworkBinder holder, int index, List urls, Function0 onDone) {
        this.holder=holder; this.index=index; this.urls=urls; this.onDone=onDone;
    }

    @Override public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning true keeps Glide from showing the error placeholder in a view that another
        // binder now owns.
        if (!holder.isBoundTo()) return true;
        holder.imageView.post(new DispatchTask(holder, index, urls, onDone, 1));
        return false;
    }
    @Override public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (dataSource==null) throw null;
        if (!holder.isBoundTo()) return true;
        // Shows the image over the emoji; returning false then lets Glide put the drawable into
        // the view.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.emoji.setVisibility(View.INVISIBLE);
        return false;
    }
}
