package app.epg3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a program's artwork into one ImageView of a channel card. The view shows only while it
 * has a URL; clear() cancels the load and empties it when the card is recycled.
 */
public final class ProgramArtworkLoader {
    public final ImageView imageView;
    /** URL of the artwork shown or loading, null when none. */
    public String currentUrl;

    public ProgramArtworkLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    public void loadImageUrl(String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            clear();
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // A rebind with the same URL keeps the load that is running or done.
        if (url.equals(currentUrl)) {
            return;
        }
        if (isHostDestroyed()) {
            return;
        }
        currentUrl = url;
        Glide.with(imageView).load(url).into(imageView);
    }

    public void clear() {
        currentUrl = null;
        if (imageView == null) {
            return;
        }
        if (!isHostDestroyed()) {
            Glide.with(imageView).clear(imageView);
        }
        imageView.setImageDrawable(null);
    }

    private boolean isHostDestroyed() {
        Context context = imageView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }
}
