/*
 * Glide listener for loadImageInto that handles every outcome itself, so both callbacks return
 * true and Glide never sets the drawable or an error image. On success it sets the drawable and
 * calls onDone; on failure it posts a DeferredRunnable in mode 0, which moves on to the next URL.
 */
package app.sports;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ArtworkRequestListener implements RequestListener<Drawable> {
    public final ArtworkBinder holder; public final int index; public final List urls;
    public final ImageView imageView; public final Function0 onDone; public final StepCallback onLoaded;

    public ArtworkRequestListener(ImageView imageView, ArtworkBinder holder, int index, List urls, StepCallback onLoaded, Function0 onDone) {
        this.imageView=imageView; this.holder=holder; this.index=index; this.urls=urls; this.onLoaded=onLoaded; this.onDone=onDone;
    }

    @Override public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Posting runs the retry later on the view's message queue rather than inside this
        // callback.
        imageView.post(new DeferredRunnable(holder, index, urls, imageView, onLoaded, onDone, 0));
        return true;
    }
    @Override public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = resource;
        if (dataSource==null) throw null;
        // When the container was rebound or the binder recycled, nothing is drawn and onDone is
        // never called.
        if (!holder.isBoundTo() || holder.recycled) return true;
        imageView.setImageDrawable(drawable); onDone.invoke();
        return true;
    }
}
