/*
 * Glide listener for the detail screens, where kind picks the reaction to a finished image load.
 * Kind 0 ends the film screen's enter transition on both success and failure. Kind 1 shows the
 * film title logo, or clears and hides it. Any other kind shows or hides the series header. Every
 * branch returns false, so Glide still delivers the resource or failure to its target as usual.
 */
package app.epg3;

import android.graphics.drawable.Drawable;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Image load callback for the detail screens.
 */
public final class DetailsImageCallback implements RequestListener<Drawable> {
    private final int kind;
    /**
     * Cast to FilmDetailsActivity for kinds 0 and 1 and to SerieDetailsActivity otherwise. A
     * mismatched activity throws ClassCastException on the first callback.
     */
    private final BaseActivity activity;

    /**
     * Always selects kind 1, the film title logo path.
     */
    public DetailsImageCallback(FilmDetailsActivity activity, String source) { this.kind = 1;
        this.activity = activity;
    }

    /**
     * Kinds 0 and 1 need a FilmDetailsActivity here; any other value needs a SerieDetailsActivity.
     */
    public DetailsImageCallback(BaseActivity activity, int kind) { this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onResourceReady(Drawable result, Object model, Target<Drawable> target, DataSource source, boolean isFirstResource)
    {
        switch (this.kind)
        {
            case 0:
            {

                Drawable resource = result;

                Objects.toString(model);
                ((FilmDetailsActivity) this.activity).finishEnterTransitionOnce();
                // Returning false means the request is not consumed, so Glide still sets the
                // drawable on the target.
                return false;

            }

            case 1:
            {

                Drawable resource = result;

                FilmDetailsActivity.toggleTitleLogo((FilmDetailsActivity) this.activity, true);
                return false;

            }

            default:
            {

                Drawable resource = result;

                Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                ((SerieDetailsActivity) this.activity).applyHeaderVisibility(true, true);
                return false;

            }

        }
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource)
    {
        switch (this.kind)
        {
            case 0:
            {

                Objects.toString(model);
                ((FilmDetailsActivity) this.activity).finishEnterTransitionOnce();
                // Failure ends the transition exactly as success does, so the screen is released
                // whether or not the image arrives.
                return false;

            }

            case 1:
            {

                FilmDetailsActivity activity = (FilmDetailsActivity) this.activity;
                // The logo drawable is cleared before it is hidden, so no image from an earlier
                // load stays attached.
                activity.titleLogo.setImageDrawable(null);
                FilmDetailsActivity.toggleTitleLogo(activity, false);
                return false;

            }

            default:
            {

                SerieDetailsActivity activity = (SerieDetailsActivity) this.activity;
                activity.titleLogoView.setImageDrawable(null);
                // The failure path passes false as the first flag where success passes true; the
                // second flag is true in both.
                activity.applyHeaderVisibility(false, true);
                return false;

            }
        }
    }
}
