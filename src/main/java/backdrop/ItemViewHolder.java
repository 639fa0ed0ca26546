package backdrop;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

/**
 * The films screen's backdrop layer: two image views that take turns, so a new backdrop loads into
 * the hidden one while the shown one stays. Each load carries the loadToken current when it
 * started; boundKey and boundSecondValue are the item key and image value bound last.
 */
public final class ItemViewHolder {
    public final View container;
    public final ImageView imageA;
    public final ImageView imageB;
    public final RequestManager requestManager;
    public final boolean lowEndDevice;

    public String boundKey;
    public String boundSecondValue;
    public long loadToken;
    public ImageView pendingView;
    public ImageView shownImage;

    public ItemViewHolder(View container, ImageView imageA, ImageView imageB, RequestManager requestManager, boolean lowEndDevice) {
        this.container = container;
        this.imageA = imageA;
        this.imageB = imageB;
        this.requestManager = requestManager;
        this.lowEndDevice = lowEndDevice;
        this.shownImage = imageA;
    }

    /** Stops any load into the view and empties it. */
    public void clearImage(ImageView imageView) {
        requestManager.clear(imageView);
        imageView.setImageDrawable(null);
    }

    /** Empties the shown view, as long as no newer load has started since token was taken. */
    public void showPlaceholder(ImageView imageView, long token) {
        if (token != loadToken) {
            return;
        }
        clearImage(imageView);
    }

    /** Drops the bound item: pending loads are stopped, both views emptied and the layer hidden. */
    public void cancel() {
        loadToken++;
        boundKey = null;
        boundSecondValue = null;
        ImageView pending = pendingView;
        pendingView = null;
        if (pending != null) {
            clearImage(pending);
        }
        clearImage(imageA);
        clearImage(imageB);
        container.setVisibility(View.GONE);
    }
}
