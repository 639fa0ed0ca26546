/*
 * Glide listener for an episode poster. When a load fails, it posts a retry on the owner's main
 * handler with the first of three URLs that starts with http, and falls back to a bundled
 * background image when none does.
 */
package app.epg3;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import app.database.dao.DispatchRunnable;
import app.sports.CaseDispatchRunnable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.albevo.wavetvplayer.R;

public final class PosterRequestListener implements RequestListener<Drawable> {
    public final ImageView imageView;
    public final String primaryUrl;
    public final EpisodeAdapter owner;
    public final String secondaryUrl;
    public final String tertiaryUrl;

    public PosterRequestListener(
            EpisodeAdapter Owner, String Url1, ImageView Imagei, String Url2, String Url3
    ) {
        this.owner = Owner;
        this.primaryUrl = Url1;
        this.imageView = Imagei;
        this.secondaryUrl = Url2;
        this.tertiaryUrl = Url3;
    }

    /**
     * Returning false lets Glide put the drawable on the target as usual.
     */
    @Override
    public final boolean onResourceReady(
            Drawable resource,
            Object model,
            Target<Drawable> target,
            DataSource dataSource,
            boolean isFirstResource)
    {
        Drawable associated_Object = resource;
        return false;
    }

    @Override
    public final boolean onLoadFailed(
            GlideException e,
            Object model,
            Target<Drawable> target,
            boolean isFirstResource)
    {
        // URLs are checked in order: primary, secondary, tertiary. The http prefix test also
        // admits https. Example: a null primary and an https secondary take the DispatchRunnable
        // branch with secondary and tertiary.
        Handler handler = this.owner.mainHandler;
        String url1 = this.primaryUrl;
        if (url1 != null && !url1.isEmpty() && url1.startsWith("http")) {
            handler.post(
                    new CaseDispatchRunnable(
                            this,
                            this.imageView,
                            this.primaryUrl,
                            this.secondaryUrl,
                            this.tertiaryUrl,
                            6
                    )
            );
        } else {
            String url2 = this.secondaryUrl;
            String url3 = this.tertiaryUrl;
            ImageView imageView = this.imageView;
            if (url2 != null && !url2.isEmpty() && url2.startsWith("http")) {
                handler.post(new DispatchRunnable(23, this, imageView, url2, url3));
            } else {
                if (url3 != null && !url3.isEmpty() && url3.startsWith("http")) {
                    handler.post(new DeferredTask(this, imageView, url3, 5));
                } else if (imageView.getDrawable() == null) {
                    imageView.setImageResource(R.drawable.episode_item_background);
                }
            }
        }
        // Returning true tells Glide the failure is handled, so Glide does not pass it on to the
        // target.
        return true;
    }
}
