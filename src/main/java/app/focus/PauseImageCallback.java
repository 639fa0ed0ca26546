/*
 * Glide listener with two modes chosen by kind. With kind 0 the target is a VodPauseOverlay: a
 * loaded logo fades in only if the overlay is still bound to the id and logo URL captured when the
 * request started, and a failed load gets Glide's default handling. With any other kind the target
 * is a SerieDetailsActivity. Success sets heroMode 3. Failure either passes expectedId to
 * loadBackdrop or falls back to a default or empty backdrop, and each path ends in
 * startTransitionOnce.
 */
package app.focus;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class PauseImageCallback implements RequestListener<Drawable> {

    /**
     * Cast to VodPauseOverlay for kind 0 and to SerieDetailsActivity otherwise; a mismatched pair
     * throws ClassCastException on the first callback.
     */
    public final Object target;
    /**
     * For kind 0, the overlay's boundId at request time; for other kinds, the value handed to
     * loadBackdrop after a failure.
     */
    public final String expectedId;
    /**
     * For kind 0, the requested logo URL; for other kinds it is compared with expectedId so that
     * the same value is not requested again.
     */
    public final String expectedLogo;
    /**
     * 0 selects the overlay logo mode; any other value selects the SerieDetailsActivity backdrop
     * mode.
     */
    public final int kind;

    public PauseImageCallback(String expectedId, String expectedLogo, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.expectedId = expectedId;
        this.expectedLogo = expectedLogo;
    }

    /**
     * Returning false lets Glide put the drawable into the target, and returning true stops it.
     * For kinds other than 0 the drawable is always shown and heroMode becomes 3.
     */
    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        switch (kind) {
            case 0:
                break;
            default: {
                Drawable drawable = resource;
                com.albevo.wave_iptv.SerieDetailsActivity serieDetailsActivity = (com.albevo.wave_iptv.SerieDetailsActivity) this.target;
                serieDetailsActivity.heroMode = 3;
                serieDetailsActivity.startTransitionOnce();
                return false;
            }
        }
        Drawable drawable = resource;
        VodPauseOverlay overlay = (VodPauseOverlay) this.target;
        // Ignore a logo that arrives after the overlay moved on to other content.
        boolean valid = TextUtils.equals(this.expectedId, overlay.boundId) && TextUtils.equals(this.expectedLogo, overlay.boundLogoUrl);
        TextView title = overlay.title;
        ImageView logo = overlay.logo;
        // Example: the request started for id A, then the user moved to id B, so updateContent
        // bound B and reset() cleared boundLogoUrl. Both checks fail, valid is false, and
        // returning true keeps the stale logo out of the view.
        if (valid) {
            // The title is made INVISIBLE rather than GONE, so it keeps its layout space. Its text
            // is copied to the logo's content description so accessibility still reads it.
            logo.setContentDescription(title.getText());
            logo.setVisibility(View.VISIBLE);
            title.setVisibility(View.INVISIBLE);
            // Starts fully transparent and fades in over 180 ms, or becomes opaque at once when
            // system animations are off.
            logo.setAlpha(0.0f);
            logo.animate().alpha(1.0f).setDuration(android.animation.ValueAnimator.areAnimatorsEnabled() ? 180L : 0L).start();
            return false;
        }
        return true;
    }

    /**
     * Kind 0 returns false so Glide handles the failure as usual; the logo stays GONE and the
     * title visible, as reset() left them.
     */
    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
        switch (kind) {
            case 0:
                return false;
            default:
                break;
        }
        com.albevo.wave_iptv.SerieDetailsActivity serieDetailsActivity = (com.albevo.wave_iptv.SerieDetailsActivity) this.target;
        String str2 = this.expectedId;
        // Retries with expectedId only when it is non-empty, differs from expectedLogo and from
        // the first usable poster. Otherwise the backdrop shows the default image (heroMode 2)
        // or nothing (heroMode 1).
        if (!android.text.TextUtils.isEmpty(str2) && !android.text.TextUtils.equals(this.expectedLogo, str2)) {
            String firstUsableValue = com.albevo.wave_iptv.SerieDetailsActivity.firstUsableValue(serieDetailsActivity.posterUrl, serieDetailsActivity.serie != null ? serieDetailsActivity.serie.posterUrl : null);
            if (com.albevo.wave_iptv.SerieDetailsActivity.hasDistinctUrl(str2, firstUsableValue)) {
                serieDetailsActivity.loadBackdrop(str2);
            } else if (serieDetailsActivity.metadataFromRemote) {
                serieDetailsActivity.resetBackdrop();
                android.widget.ImageView imageView = serieDetailsActivity.backdropView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    serieDetailsActivity.backdropView.setImageResource(com.albevo.wavetvplayer.R.drawable.default_image);
                }
                serieDetailsActivity.heroMode = 2;
                serieDetailsActivity.startTransitionOnce();
            } else {
                serieDetailsActivity.resetBackdrop();
                android.widget.ImageView imageView2 = serieDetailsActivity.backdropView;
                if (imageView2 != null) {
                    imageView2.setVisibility(View.VISIBLE);
                    serieDetailsActivity.backdropView.setImageDrawable(null);
                }
                serieDetailsActivity.heroMode = 1;
                serieDetailsActivity.startTransitionOnce();
            }
        } else {
            // The same two fallbacks apply when expectedId is empty or equals expectedLogo, so the
            // URL that just failed is never requested again from here.
            java.util.regex.Pattern pattern = com.albevo.wave_iptv.SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
            if (serieDetailsActivity.metadataFromRemote) {
                serieDetailsActivity.resetBackdrop();
                android.widget.ImageView imageView3 = serieDetailsActivity.backdropView;
                if (imageView3 != null) {
                    imageView3.setVisibility(View.VISIBLE);
                    serieDetailsActivity.backdropView.setImageResource(com.albevo.wavetvplayer.R.drawable.default_image);
                }
                serieDetailsActivity.heroMode = 2;
            } else {
                serieDetailsActivity.resetBackdrop();
                android.widget.ImageView imageView4 = serieDetailsActivity.backdropView;
                if (imageView4 != null) {
                    imageView4.setVisibility(View.VISIBLE);
                    serieDetailsActivity.backdropView.setImageDrawable(null);
                }
                serieDetailsActivity.heroMode = 1;
            }
            serieDetailsActivity.startTransitionOnce();
        }
        // True stops Glide from applying its own failure handling to the target, since the
        // branches above have already set the backdrop.
        return true;
    }
}
