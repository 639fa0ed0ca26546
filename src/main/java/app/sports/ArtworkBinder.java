/*
 * Loads sports artwork into the views of one list container with Glide, falling back through a
 * list of URLs. A binder acts only while the container's bind-state tag still points to it, so
 * loads started before the container was rebound stop touching its views. loadImage fills the main
 * image with a center crop, and its failure listener posts follow-up work. loadImageInto fills a
 * given view with fit-center; its listener reports success through onDone or posts a retry with
 * the next URL. The primaryDone, secondaryDone and recycled flags are shared with those listeners
 * and callbacks.
 */
package app.sports;

import android.view.View;
import android.widget.ImageView;

import com.albevo.wavetvplayer.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ArtworkBinder {
    public final ImageView imageView;
    public final ImageView primaryImage;
    public final View container; public final List urls;
    public final int placeholderRes; public final ImageView secondaryImage;
    public final int placeholderSize; public final View emoji;
    public boolean secondaryDone;
    public boolean primaryDone;
    public boolean recycled;

    public ArtworkBinder(View view, ImageView iconView, View imageView, ImageView logoView, ImageView eventView, List urls, int placeholderRes, int placeholderSize) {
        this.container=view; this.imageView=iconView; this.emoji=imageView;
        this.primaryImage=logoView; this.secondaryImage=eventView; this.urls=urls;
        this.placeholderRes=placeholderRes; this.placeholderSize=placeholderSize;
    }

    public final void clearImages() {
        // Cancels the pending Glide requests on the primary and secondary images, then blanks
        // them; the main imageView is left as it is.
        com.bumptech.glide.RequestManager request = com.bumptech.glide.Glide.with(container.getContext().getApplicationContext());
        ImageView secondary = primaryImage; request.clear(secondary);
        secondary = secondaryImage; request.clear(secondary);
        secondary = primaryImage; secondary.setImageDrawable(null); secondaryImage.setImageDrawable(null);
    }
    // The container's tag marks which binder currently owns it.
    public final boolean isBoundTo() {
        Object tag = container.getTag(R.id.tag_sports_artwork_bind_state); return tag==this;
    }
    public final void loadImage(List urls, int index, Function0 onDone) {
        if (!isBoundTo()) return;
        // getOrNull gives null for an index past either end, so running out of URLs calls onDone
        // without a request; with two URLs, index 2 ends here.
        Object item = CollectionsKt.getOrNull(urls, index);
        if (item==null) { onDone.invoke(); return; }
        String url = (String)item; ImageView imageView = this.imageView;
        // Undoes the padding and fit-center scaling that showPlaceholder may have left, and hides
        // the emoji view behind the image.
        imageView.setPadding(0,0,0,0); imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.VISIBLE); emoji.setVisibility(View.INVISIBLE);
        com.bumptech.glide.RequestBuilder source = com.bumptech.glide.Glide.with(container).load(url);
        com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder) source.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        com.bumptech.glide.RequestBuilder loader = (com.bumptech.glide.RequestBuilder) request.centerCrop();
        com.bumptech.glide.RequestBuilder options = (com.bumptech.glide.RequestBuilder) loader.dontAnimate();
        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) options.placeholder(placeholderRes)).error(placeholderRes)).listener(new ArtworkLoadListener(this, index, urls, onDone)).into(imageView);
    }
    public final void loadImageInto(ImageView view, List urls, int index, StepCallback step, Function0 onDone) {
        if (!isBoundTo() || recycled) return;
        Object url = CollectionsKt.getOrNull(urls, index);
        // Unlike loadImage, a missing URL calls the step callback here, while onDone is kept for a
        // successful load.
        if (url==null) { step.invoke(); return; }
        com.bumptech.glide.RequestBuilder source = com.bumptech.glide.Glide.with(container).load((String)url);
        com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder) source.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        request = (com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) request.fitCenter()).dontAnimate();
        request.listener(new ArtworkRequestListener(view, this, index, urls, step, onDone)).into(view);
    }
    public final void showPlaceholder() {
        int size = placeholderSize;
        ImageView imageView = this.imageView; float scale = imageView.getResources().getDisplayMetrics().density;
        // placeholderSize is in dp and becomes pixels truncated toward zero: 5 at density 1.5
        // gives 7.5, so 7 px of padding on each side.
        size = (int)(size * scale); imageView.setPadding(size, size, size, size);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(placeholderRes); imageView.setVisibility(View.VISIBLE); emoji.setVisibility(View.INVISIBLE);
    }
}
