/*
 * Holds the pause overlay's views and their state. It sizes the content panel, the logo and the
 * background scrim to the root, loads and resets the logo, and fades the overlay in and out.
 * VodPauseController writes the text and calls animateVisibility, while PauseLayoutListener
 * instances on the root and the content call updateLayout after each layout change. boundId and
 * boundLogoUrl record which content and logo the views currently show, and PauseImageCallback
 * compares them to drop a logo that arrives too late.
 */
package app.focus;

import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.albevo.wavetvplayer.R;

import java.util.Arrays;
import java.util.Locale;
import androidx.core.content.ContextCompat;

public final class VodPauseOverlay {

    public final View root;
    public final View content;
    public final ImageView logo;
    public final TextView title;
    public final TextView episode;
    public final TextView metadata;
    public final TextView synopsis;
    public final TextView cast;
    public final TextView director;
    /**
     * Set as the root's background and resized in updateLayout.
     */
    public final ScrimDrawable scrim;
    public String boundId;
    public final RequestManager requestManager;
    /**
     * Set by VodPauseController, which compares it with the new value to decide whether to animate
     * a mode change.
     */
    public boolean compact;
    public String boundLogoUrl;
    /**
     * The state last requested; during a fade-out it is already false while the root is still
     * VISIBLE.
     */
    public boolean visible;
    /**
     * Vertical distance in px that the content slides through when showing and hiding.
     */
    public final float motionDistance;

    public VodPauseOverlay(View root) {
        this.root = root;
        content = root.findViewById(com.albevo.wavetvplayer.R.id.vodPauseContent);
        logo = (ImageView) root.findViewById(com.albevo.wavetvplayer.R.id.vodPauseLogo);
        title = (TextView) root.findViewById(com.albevo.wavetvplayer.R.id.vodPauseTitle);
        episode = (TextView) root.findViewById(com.albevo.wavetvplayer.R.id.vodPauseEpisode);
        metadata = (TextView) root.findViewById(com.albevo.wavetvplayer.R.id.vodPauseMetadata);
        synopsis = (TextView) root.findViewById(com.albevo.wavetvplayer.R.id.vodPauseSynopsis);
        cast = (TextView) root.findViewById(com.albevo.wavetvplayer.R.id.vodPauseCast);
        director = (TextView) root.findViewById(com.albevo.wavetvplayer.R.id.vodPauseDirector);
        requestManager = com.bumptech.glide.Glide.with(root.getContext());
        motionDistance = root.getResources().getDimension(com.albevo.wavetvplayer.R.dimen.vod_pause_motion_distance);
        scrim = new ScrimDrawable(ContextCompat.getColor(root.getContext(), com.albevo.wavetvplayer.R.color.vod_pause_scrim));
        root.setBackground(scrim);
        root.addOnLayoutChangeListener(new PauseLayoutListener(this, 0));
        content.addOnLayoutChangeListener(new PauseLayoutListener(this, 1));
    }

    public static void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text hides the view with GONE, so it takes no space.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public final void reset() {
        // Cancels any logo request still in flight and clears the view. boundLogoUrl is cleared
        // too, so a callback for the previous URL fails its check; boundId is left to the caller.
        requestManager.clear(logo);
        logo.animate().cancel();
        logo.setImageDrawable(null);
        logo.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        boundLogoUrl = null;
    }

    public final String formatList(int i, String text) {
        // Splits on a comma plus any following spaces, keeps the first i items and joins them in
        // the locale's list style, e.g. "A, B, C" with i = 2 gives "A and B" in English.
        String[] parts = text.split(",\\s*");
        return android.icu.text.ListFormatter.getInstance(currentLocale()).format(Arrays.asList(Arrays.copyOf(parts, Math.min(i, parts.length))));
    }

    public final Locale currentLocale() {
        return root.getResources().getConfiguration().getLocales().get(0);
    }

    public final void updateLayout() {
        View root = this.root;
        // A width of 0 means the root has not been laid out yet; the layout listener runs this
        // again once it has.
        if (root.getWidth() == 0) {
            return;
        }
        int inset = root.getResources().getDimensionPixelSize(R.dimen.vod_pause_inset);
        // Example: with a 1920 px root and a 100 px inset, desired is round(998.4) - 100 = 898.
        // That value is then capped by the maximum width dimension and kept at least 1.
        int desired = Math.round(((float) root.getWidth()) * 0.52f) - inset;
        int contentWidth = Math.max(1, Math.min(root.getResources().getDimensionPixelSize(R.dimen.vod_pause_max_width), desired));
        View content = this.content;
        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        if (contentParams.width != contentWidth) {
            contentParams.width = contentWidth;
            content.setLayoutParams(contentParams);
        }
        // The logo never grows wider than the content panel.
        int logoWidth = Math.min(contentWidth, root.getResources().getDimensionPixelSize(R.dimen.vod_pause_logo_width));
        ImageView logo = this.logo;
        ViewGroup.LayoutParams logoParams = logo.getLayoutParams();
        if (logoParams.width != logoWidth) {
            logoParams.width = logoWidth;
            logo.setLayoutParams(logoParams);
        }
        // 1 is View.LAYOUT_DIRECTION_RTL, in which case the logo aligns to the right edge.
        boolean rtl = root.getLayoutDirection() == 1;
        logo.setScaleType(rtl ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START);

        int feather = root.getResources().getDimensionPixelSize(R.dimen.vod_pause_scrim_feather);
        // In width the scrim covers the content, the inset and a feather on each side; in height
        // it covers the content, the inset and one feather. Both sizes are clipped to the root.
        int scrimWidth = Math.min(root.getWidth(), (feather * 2) + (contentWidth + inset));
        int contentVisibleBottom = content.getHeight() + inset + feather;
        int scrimHeight = Math.min(root.getHeight(), contentVisibleBottom);
        boolean mirrored = root.getLayoutDirection() == 1;

        ScrimDrawable scrim = this.scrim;
        Paint fillPaint = scrim.bitmapPaint;
        Paint configPaint = scrim.gradientPaint;
        // The shader is rebuilt only when the size or direction changes. Sizes are kept at least 1
        // so the gradient endpoints never coincide.
        if (scrim.width != scrimWidth || scrim.height != scrimHeight || scrim.mirrored != mirrored) {
            scrim.width = Math.max(1, scrimWidth);
            scrim.height = Math.max(1, scrimHeight);
            scrim.mirrored = mirrored;
            Shader.TileMode clamp = Shader.TileMode.CLAMP;
            Shader shader = new ComposeShader(
                    new LinearGradient(0.0f, 0.0f, scrim.width, 0.0f, ScrimDrawable.buildGradient(scrim.color), null, clamp),
                    new LinearGradient(0.0f, 0.0f, 0.0f, scrim.height, ScrimDrawable.buildGradient(-16777216), null, clamp),
                    PorterDuff.Mode.DST_IN);
            configPaint.setShader(shader);
            // The pre-rendered 256x256 bitmap is stretched to the scrim size.
            if (fillPaint != configPaint) {
                Matrix matrix = new Matrix();
                matrix.setScale(scrim.width / 256.0f, scrim.height / 256.0f);
                fillPaint.getShader().setLocalMatrix(matrix);
            }
            scrim.invalidateSelf();
        }
    }

    /**
     * z is the requested visibility and z2 is whether to animate.
     */
    public final void animateVisibility(boolean z, boolean z2) {
        boolean visible = this.visible;
        View view = this.root;
        // Returns early when the state already matches, except for an unanimated call while the
        // root is not GONE. For example, an instant hide during a fade-out still forces the root
        // to GONE at once.
        if (visible == z && (z2 || view.getVisibility() == 8)) {
            return;
        }
        this.visible = z;
        // Cancelling both animators and clearing the pending end action stops a running fade from
        // finishing after the new state has been chosen.
        view.animate().cancel();
        view.animate().withEndAction(null);
        View content = this.content;
        content.animate().cancel();
        if (!z) {
            // Pending delayed transitions from updateContent are ended so they do not run on an
            // overlay that is hiding.
            TransitionManager.endTransitions((ViewGroup) view);
        }
        long j = 0;
        if (z2) {
            // Showing takes 220 ms and hiding 140 ms; both drop to 0 when animations are off.
            j = z ? 220L : 140L;
            if (!android.animation.ValueAnimator.areAnimatorsEnabled()) {
                j = 0;
            }
        }
        float distance = this.motionDistance;
        if (z) {
            // Starts from transparent and shifted down only when coming from hidden; after a
            // half-finished fade-out it animates on from the current alpha and offset.
            if (view.getVisibility() != 0) {
                view.setAlpha(0.0f);
                content.setTranslationY(distance);
            }
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1.0f).setDuration(j).setInterpolator(new DecelerateInterpolator()).start();
            content.animate().translationY(0.0f).setDuration(j).setInterpolator(new DecelerateInterpolator()).start();
        } else if (j == 0) {
            view.setVisibility(View.GONE);
            view.setAlpha(0.0f);
        } else {
            // The animated hide fades the root and lifts the content by half the motion distance;
            // the root is not set to GONE in this branch.
            kotlin.collections.unsigned.CommonHelpers.fade(view, 0.0f, j).withEndAction(new app.dispatch.RunnableDispatcher(this, 26)).start();
            content.animate().translationY(-distance / 2.0f).setDuration(j).start();
        }
    }
}
