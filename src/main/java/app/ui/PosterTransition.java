/*
 * Crossfades poster images in two slots, each with a main image and an overlay. Callbacks carry a
 * generation key and a per-slot token: transitionOut acts only when both match the current state
 * and the token is not already shown. It records the token as shown, then either fades the overlay
 * out or snaps the slot back to its resting state. reset advances the generation and clears every
 * token, so work started earlier is ignored.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.epg3.UiTaskRunnable;

/**
 * Crossfades newly loaded poster images over the currently shown ones in two slots.
 * Stale callbacks are rejected through a generation counter and per-slot tokens.
 */
public final class PosterTransition
{

    /**
     * Shared by every animation, so all fades in this transition use the same easing.
     */
    public final DecelerateInterpolator fadeInInterpolator = new DecelerateInterpolator(1.35f);
    public final AccelerateInterpolator fadeOutInterpolator = new AccelerateInterpolator(1.15f);

    public final ImageView       primaryImage;
    public final ImageView       primaryOverlay;
    public final ImageView       secondaryImage;
    public final ImageView       secondaryOverlay;
    public final View            container;
    /**
     * Selects the shorter animation durations used in transitionOut.
     */
    public final boolean         lowRamDevice;
    /**
     * 6 dp and 8 dp are converted to pixels once at construction; at density 2 they become 12 px
     * and 16 px.
     */
    public final float           offsetSmall;
    public final float           offsetLarge;

    // ── Generation & state ──────────────────────────────────────────
    /**
     * Monotonic counter bumped by each full {@link #reset}.
     * Stale callbacks from earlier generations are detected by comparison.
     */
    public  long        generation   = 0;
    public  String      lastKey;
    public  boolean     finished     = false;
    public  boolean     cancelled    = false;
    public  long        lastPosition = -1L;
    public  boolean     flagged      = false;
    public  long        pendingCounter = 0;
    /**
     * The token a slot expects next: slot 1 uses A and any other slot number uses B. Zero means no
     * token is expected.
     */
    public  long        pendingTokenA = 0;
    public  long        pendingTokenB = 0;
    /**
     * Whether the next transition for that slot should fade an overlay; transitionOut clears the
     * flag as soon as it reads it.
     */
    public  boolean     pendingFlagA = false;
    public  boolean     pendingFlagB = false;
    public  UiTaskRunnable pendingSource;
    public  long        lastPrimaryKey   = -1L;
    public  long        lastSecondaryKey = -1L;
    public  long        primaryKey       = -1L;
    public  long        secondaryKey     = -1L;

    public PosterTransition(android.content.Context context,
                          ImageView primaryImage,
                          ImageView primaryOverlay,
                          ImageView secondaryImage,
                          ImageView secondaryOverlay,
                          View container)
    {
        Context appCtx = context.getApplicationContext();
        this.primaryImage = primaryImage;
        this.primaryOverlay = primaryOverlay;
        this.secondaryImage = secondaryImage;
        this.secondaryOverlay = secondaryOverlay;
        this.container = container;

        android.app.ActivityManager am = (android.app.ActivityManager)
                appCtx.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager is treated as a device with normal memory.
        this.lowRamDevice = am != null && am.isLowRamDevice();
        this.offsetSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
                context.getResources().getDisplayMetrics());
        this.offsetLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                context.getResources().getDisplayMetrics());

        // Puts the views in their resting state immediately, so the first transition never starts
        // from leftover transforms.
        resetAll();
    }

    /** Cancel pending animations on a view without completing them. */
    public static void cancelAnimations(View v) {
        // The listener is removed before cancelling, so the cancellation does not reach an old
        // completion callback.
        v.animate().setListener(null);
        v.animate().cancel();
    }

    /** Hard-reset an image view: cancel animations, reset transforms, clear drawable, hide. */
    public static void resetImage(ImageView v) {
        cancelAnimations(v);
        v.setAlpha(1f); v.setScaleX(1f); v.setScaleY(1f); v.setTranslationX(0f);
        v.setImageDrawable(null); v.setVisibility(View.GONE);
    }

    /** Reset transform-only values without touching drawable or visibility. */
    public static void resetTransform(ImageView v) {
        v.setAlpha(1f); v.setScaleX(1f); v.setScaleY(1f); v.setTranslationX(0f);
    }

    /**
     * A cancelled transition reports the view as not visible. Otherwise the main image must be
     * attached, have a non-zero width and be shown, and the container must be shown as well.
     */
    public boolean isViewVisible() {
        if (cancelled) return false;
        return primaryImage.getWindowToken() != null
                && primaryImage.getWidth() > 0
                && primaryImage.isShown()
                && container.isShown();
    }

    /**
     * Needs the current generation, a non-zero token, and a match with the token expected for the
     * slot.
     */
    public boolean matchesToken(int slot, long key, long token) {
        if (!isCurrentToken(key)) return false;
        if (token == 0L) return false;
        long currentToken = (slot == 1 ? pendingTokenA : pendingTokenB);
        return token == currentToken;
    }

    /**
     * Also requires that token to be the one already shown in the slot.
     */
    public boolean matchesShownToken(int slot, long key, long token) {
        if (!matchesToken(slot, key, token)) return false;
        long shownToken = (slot == 1 ? primaryToken : secondaryToken);
        return token == shownToken;
    }

    /** True only when {@code key} matches the current active generation. */
    public boolean isCurrentToken(long key) {
        return !cancelled && key == generation;
    }

    /**
     * The tokens most recently shown in each slot; matchesShownToken compares against them so a
     * repeated callback does nothing.
     */
    public long primaryToken, secondaryToken;

    public void transitionOut(int slot, long key, long token) {
        if (!isCurrentToken(key)) return;
        if (token == 0L) return;
        long currentToken = (slot == 1 ? pendingTokenA : pendingTokenB);
        if (token != currentToken) return;
        // A token that has already been shown is skipped, so duplicate calls do not restart the
        // fade.
        if (matchesShownToken(slot, key, token)) return;
        if (slot == 1) { primaryToken = token; primaryKey = key; }
        else           { secondaryToken = token; secondaryKey = key; }
        ImageView sm = (slot == 1 ? primaryImage : secondaryImage);
        ImageView ov = (slot == 1 ? primaryOverlay : secondaryOverlay);
        boolean hasOverlay = (slot == 1 ? pendingFlagA : pendingFlagB);
        // The overlay flag is consumed here, so later calls with another token snap instead of
        // fading unless it is set again.
        if (slot == 1) pendingFlagA = false; else pendingFlagB = false;
        if (hasOverlay && ov.getDrawable() != null) {
            // Slot 1 fades in over 360 ms and the overlay fades out over 280 ms, slot 2 uses 260
            // ms and 210 ms, and low-RAM devices use 170 ms and 130 ms for both slots.
            long procDur = lowRamDevice ? 170L : (slot == 1 ? 360L : 260L);
            long outDur  = lowRamDevice ? 130L : (slot == 1 ? 280L : 210L);
            sm.setVisibility(View.VISIBLE);
            sm.animate().alpha(1f).scaleX(1f).scaleY(1f).translationX(0f)
              .setDuration(procDur).setInterpolator(fadeInInterpolator)
              .setListener(null).start();
            // The end callback receives the generation key and the overlay view, so its work can
            // be tied to the generation that started it.
            ov.animate().alpha(0f).setDuration(outDur).setInterpolator(fadeOutInterpolator)
              .setListener(new AnimationEndCallback(this, key, ov, 0)).start();
        } else {
            // Without an overlay flag or overlay drawable, the main image snaps to full opacity
            // and the overlay is cleared and hidden.
            resetTransform(sm);
            resetImage(ov);
        }
    }

    /** Full reset – bumps generation so all stale callbacks are ignored. */
    public void reset() {
        // Incrementing first makes every key handed out earlier fail isCurrentToken.
        generation++;
        lastKey     = null;
        finished    = false;
        lastPosition= -1L;
        flagged     = false;
        pendingSource = null;
        lastPrimaryKey = lastSecondaryKey = primaryKey = secondaryKey = -1L;
        // Zero tokens make matchesToken reject everything until new tokens are assigned.
        primaryToken = secondaryToken = pendingTokenA = pendingTokenB = 0;
        pendingFlagA = pendingFlagB = false;
        resetAll();
    }

    /** Cancels all animations and returns the views to their resting state. */
    public void resetAll() {
        // Main images keep their drawables and only lose their transforms, while overlays are
        // cleared and hidden.
        cancelAnimations(container);
        cancelAnimations(primaryImage);
        cancelAnimations(primaryOverlay);
        cancelAnimations(secondaryImage);
        cancelAnimations(secondaryOverlay);
        container.setAlpha(1f); container.setTranslationY(0f);
        resetTransform(primaryImage);
        resetTransform(secondaryImage);
        resetImage(primaryOverlay);
        resetImage(secondaryOverlay);
    }
}
