/*
 * Shows the current hero item's title on one of two stacked layers, each holding a logo image and
 * a text view, and cross-fades between the layers when the title changes. loadLogo binds the layer
 * that is not current, starts a Glide load of the logo into it and arms a deadline run; once the
 * deadline passes, loadLogo falls back to swapLayers, which shows the text title instead. Three
 * counters separate current work from stale work: generation changes on clear, each layer's seq
 * changes whenever that layer is reset or rebound, and animSeq changes whenever a fade starts or
 * is cancelled. Nothing new is shown unless isReady holds: the animator is not released and the
 * view is attached and visible to the user.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.albevo.wave_iptv.ui.views.MyWaveHeroTitleView;
import com.albevo.wavetvplayer.R;

import app.epg3.MyWaveTask;
import app.ratings.FeatureFlags;
import prefs.VisibilityChangeListener;

public final class HeroTitleAnimator {
    public final long fadeDuration;
    public final int maxImageHeight;
    public final int maxImageWidth;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.2F);
    /**
     * layerA and layerB are the two fixed layers; current is the one on screen, pending is the one
     * being prepared for a logo, and outgoing is the one fading out during a cross-fade.
     */
    public CatchupCandidate layerA;
    public CatchupCandidate layerB;
    public CatchupCandidate current;
    public CatchupCandidate pending;
    public CatchupCandidate outgoing;
    public androidx.media3.exoplayer.audio.SharedTaskRunnable pendingRunnable;
    public boolean firstBind = true;
    public boolean hostAttached;
    public boolean heroVisible;
    /**
     * clear bumps generation, so anything captured under an older value can be told apart as
     * stale.
     */
    public long generation;
    public long layerSeq;
    public long animSeq;
    public boolean released;
    public String titleKey;
    public String titleText;
    public String logoUrl;
    public boolean awaitingLogo;
    /**
     * scheduledAt is an elapsedRealtime deadline; after it, the text title is shown instead of
     * waiting for a logo.
     */
    public long scheduledAt;
    /**
     * hasShown is set once a layer has been shown for the current title, and it stops further
     * loads and deadline runs until clear.
     */
    public boolean hasShown;
    public RequestManager requestManager;
    public MyWaveHeroTitleView titleView;
    public MyWaveTask heroModel;
    public HeroTitleAnimator(final Context context, RequestManager requestManager, MyWaveHeroTitleView titleView) {
        this.requestManager = requestManager;
        this.titleView = titleView;

        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Low-RAM devices get a shorter fade: 135 ms instead of 220 ms.
        this.fadeDuration = (activityManager != null && activityManager.isLowRamDevice()) ? 135L : 220L;
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // These are fallback caps of 460 by 72 dp in pixels, used when the logo view sets no
        // maximum; at density 2.0 they are 920 by 144, and max keeps them at least 1.
        this.maxImageWidth = Math.max(1, Math.round(460.0F * density));
        this.maxImageHeight = Math.max(1, Math.round(72.0F * density));
        this.layerA = new CatchupCandidate(titleView, R.id.myWaveHeroTitleLayerA, R.id.ivMyWaveHeroTitleLogo, R.id.tvMyWaveHeroTitle);
        this.layerB = new CatchupCandidate(titleView, R.id.myWaveHeroTitleLayerB, R.id.ivMyWaveHeroTitleLogoNext, R.id.tvMyWaveHeroTitleNext);
        // Both layers start hidden, transparent and empty.
        this.resetLayer(this.layerA);
        this.resetLayer(this.layerB);
        titleView.setVisibilityListener(new VisibilityChangeListener(this, titleView, 12));

    }

    public final boolean isReady() {
        MyWaveHeroTitleView titleView = this.titleView;
        return !this.released && this.heroVisible && this.hostAttached && titleView != null && titleView.isVisibleToUser();
    }

    /**
     * Removes the scheduled deadline run and wipes the layer that was being prepared for a logo,
     * so that layer's seq no longer equals the value captured when its load started.
     */
    public final void cancelPending() {
        androidx.media3.exoplayer.audio.SharedTaskRunnable pendingRunnable = this.pendingRunnable;
        if (pendingRunnable != null) {
            this.handler.removeCallbacks(pendingRunnable);
        }

        this.pendingRunnable = null;
        CatchupCandidate pending = this.pending;
        if (pending != null) {
            this.pending = null;
            this.resetLayer(pending);
        }
    }

    public final void resetLayer(CatchupCandidate layer) {
        if (layer == null) {
            return;
        }

        TextView layerTitle = (TextView) layer.title;
        View layerClarity = (View) layer.container;
        ImageView layerIcon = (ImageView) layer.logo;
        // Bumping seq means no value captured for this layer before the reset equals it anymore,
        // which isSameTitle checks.
        layer.seq = ++this.layerSeq;
        layerClarity.animate().setListener(null);
        layerClarity.animate().cancel();
        if (this.requestManager != null) {
            // Clearing the Glide request keeps a running load from still delivering into this
            // view.
            this.requestManager.clear(layerIcon);
        }
        layerIcon.setImageDrawable(null);
        layerIcon.setContentDescription(null);
        layerIcon.setLayerType(View.LAYER_TYPE_NONE, null);

        layerIcon.setVisibility(View.INVISIBLE);
        layerTitle.setText(null);
        layerTitle.setVisibility(View.INVISIBLE);
        layerClarity.setAlpha(0.0F);
        layerClarity.setVisibility(View.INVISIBLE);
        // Hidden layers are kept out of the accessibility tree, so only the shown title is
        // announced.
        layerClarity.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        layer.titleKey = null;
        layer.logoUrl = null;
    }

    /**
     * Returns true only if, since the values were captured, nothing has released the animator,
     * called clear, reset or rebound the layer, or changed the title key.
     */
    public final boolean isSameTitle(CatchupCandidate layer, long seq, long generation) {
        return !this.released && this.generation == generation && layer.seq == seq &&
                TextUtils.equals((String) layer.titleKey, this.titleKey);
    }

    /**
     * Fills a freshly reset layer with the current title text, which also becomes the logo's
     * content description, and makes the layer visible at alpha 0 so it can fade in.
     */
    public final void bindLayer(CatchupCandidate layer) {
        this.resetLayer(layer);
        layer.titleKey = this.titleKey;
        ((TextView) layer.title).setText(this.titleText);
        ((ImageView) layer.logo).setContentDescription(this.titleText);
        View layerClarity = (View) layer.container;
        layerClarity.setAlpha(0.0F);
        layerClarity.setVisibility(View.VISIBLE);
    }

    /**
     * Makes layer the current one, showing its logo when hasLogo is true and its text otherwise,
     * and drops any pending deadline run.
     */
    public final void showLayer(CatchupCandidate layer, boolean hasLogo) {
        androidx.media3.exoplayer.audio.SharedTaskRunnable pendingRunnable = this.pendingRunnable;
        if (pendingRunnable != null) {
            this.handler.removeCallbacks(pendingRunnable);
        }
        this.pendingRunnable = null;
        this.pending = null;
        this.hasShown = true;
        ImageView layerIcon = (ImageView) layer.logo;
        View layerClarity = (View) layer.container;
        layerIcon.setVisibility(hasLogo ? View.VISIBLE : View.INVISIBLE);
        ((TextView) layer.title).setVisibility(hasLogo ? View.INVISIBLE : View.VISIBLE);
        layerClarity.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

        CatchupCandidate previousLayer = this.current;
        this.current = layer;
        // A cross-fade needs a previous layer, a title that is not the first since clear or since
        // the view was hidden, a ready view and a measured width; otherwise the new layer appears
        // at once.
        boolean hasPreviousLayer = previousLayer != null && !this.firstBind && this.isReady() && this.titleView.getWidth() > 0;
        this.firstBind = false;
        if (hasPreviousLayer) {
            // Cross-fade from the previous layer to the new one
            this.outgoing = previousLayer;
            // A fresh animSeq value is handed to the end listener of the fade-in.
            long seq = ++this.animSeq;
            View previousClarity = (View) previousLayer.container;
            previousClarity.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

            previousClarity.animate()
                    .alpha(0.0F)
                    .setDuration(this.fadeDuration)
                    .setInterpolator(this.interpolator)
                    .setListener(null)
                    .start();
            layerClarity.animate()
                    .alpha(1.0F)
                    .setDuration(this.fadeDuration)
                    .setInterpolator(this.interpolator)
                    .setListener(new CustomGroupItem(this, seq, 0))
                    .start();
        } else {
            layerClarity.setAlpha(1.0F);
            // The identity check keeps the layer just shown from being wiped when it was already
            // current.
            if (previousLayer != null && previousLayer != layer) {
                this.resetLayer(previousLayer);
            }

        }
    }

    /**
     * Shows the text title on the layer that is not current, and only while the view is ready and
     * no title has been shown yet.
     */
    public final void swapLayers() {
        if (this.isReady() && !this.hasShown) {
            this.cancelPending();
            CatchupCandidate current = this.current;
            CatchupCandidate next = current == this.layerA ? this.layerB : this.layerA;
            this.bindLayer(next);
            this.showLayer(next, false);
        }

    }

    public final void clear() {
        if (!this.released) {
            // Bumping generation marks every load or deadline run captured with the old value as
            // stale.
            ++this.generation;
            this.cancelPending();
            this.cancelOutgoing();
            // This removes every callback and message on the handler, not just the deadline run.
            this.handler.removeCallbacksAndMessages(null);
            this.resetLayer(this.layerA);
            this.resetLayer(this.layerB);
            this.current = null;
            this.outgoing = null;
            this.titleKey = null;
            this.titleText = null;
            this.logoUrl = null;
            this.awaitingLogo = false;
            this.hasShown = false;
            this.scheduledAt = 0L;
            // With firstBind set, the next title appears without a fade.
            this.firstBind = true;
        }
    }

    public final void loadLogo() {
        // Nothing new starts while a cross-fade is running or once a title has been shown.
        if (!this.isReady() || this.titleKey == null || this.hasShown || this.outgoing != null) {
            return;
        }

        // Out of time: show the text title instead of waiting for a logo
        if (SystemClock.elapsedRealtime() >= this.scheduledAt) {
            this.swapLayers();
            return;
        }

        // With no logo address, the text is shown at once unless a logo is still expected; in that
        // case only the deadline is armed.
        if (this.logoUrl == null) {
            if (!this.awaitingLogo) {
                this.swapLayers();
            } else {
                this.scheduleUpdate();
            }
            return;
        }

        CatchupCandidate pending = this.pending;
        // A load already in flight for the same address is left alone, and only the deadline is
        // armed again.
        if (pending == null || !TextUtils.equals((String) pending.logoUrl, this.logoUrl)) {
            this.cancelPending();
            // The target is always the layer that is not current, so the current title stays on
            // screen until the new one is shown.
            CatchupCandidate target = (this.current == this.layerA) ? this.layerB : this.layerA;

            this.bindLayer(target);
            target.logoUrl = this.logoUrl;
            this.pending = target;

            final long generation = this.generation;
            // The layer gets a fresh seq after bindLayer, tying this load to this exact binding.
            final long layerSeq = ++this.layerSeq;
            target.seq = layerSeq;

            final ImageView logoView = (ImageView) target.logo;
            // The view's own maximum is used only when it is set, since an unset maximum reads as
            // Integer.MAX_VALUE; otherwise the density-based caps apply.
            int maxWidth = (logoView.getMaxWidth() > 0 && logoView.getMaxWidth() != Integer.MAX_VALUE) ? logoView.getMaxWidth() : this.maxImageWidth;
            int maxHeight = (logoView.getMaxHeight() > 0 && logoView.getMaxHeight() != Integer.MAX_VALUE) ? logoView.getMaxHeight() : this.maxImageHeight;

            String processedUrl = FeatureFlags.getSizedImageUrl(2, maxWidth, this.logoUrl);
            // A null or empty sized address falls back to the original logo address.
            String finalUrl = (processedUrl != null && !processedUrl.isEmpty()) ? processedUrl : this.logoUrl;

            // The logo is made visible while the layer is still at alpha 0, so nothing appears
            // until the layer fades in.
            logoView.setVisibility(View.VISIBLE);
            ((TextView) target.title).setVisibility(View.INVISIBLE);

            try {
                // The request decodes the image scaled to fit within maxWidth by maxHeight and
                // caches the downloaded source data on disk; Glide's own transition is turned off
                // because the layer fade already animates the change.
                RequestBuilder request = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) this.requestManager.load(finalUrl).fitCenter()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).override(maxWidth, maxHeight);

                RequestBuilder options = (RequestBuilder) ((RequestBuilder) request.set(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION, com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.FIT_CENTER)).dontAnimate();

                options.into(new ContentEntry(this, logoView, target, layerSeq, generation));

            } catch (IllegalArgumentException | IllegalStateException e) {
                // The load could not be started; report the failure on the main thread
                this.handler.post(new androidx.media3.exoplayer.audio.TwoIdTaskRunnable(this, target, layerSeq, generation, 2));
            }
        }

        // This runs on every path that gets this far, including a reused pending load, so the
        // deadline is always armed.
        this.scheduleUpdate();
    }

    /**
     * Posts at most one deadline run at a time, delayed until scheduledAt; a deadline that has
     * already passed gives a delay of 0.
     */
    public final void scheduleUpdate() {
        if (this.pendingRunnable == null && !this.hasShown) {
            long generation = this.generation;
            this.pendingRunnable = new androidx.media3.exoplayer.audio.SharedTaskRunnable(this, generation, 2);
            long delay = Math.max(0L, this.scheduledAt - SystemClock.elapsedRealtime());
            this.handler.postDelayed(this.pendingRunnable, delay);
        }
    }

    public final void cancelOutgoing() {
        // animSeq is bumped even when no fade is running, so no value handed to a fade listener
        // earlier equals it anymore.
        ++this.animSeq;
        CatchupCandidate outgoing = this.outgoing;
        if (outgoing == null) {
            return;
        }

        // Both animations are cancelled with their listeners removed, the current layer is set
        // fully visible and the outgoing one is wiped, which leaves the fade's end state.
        View currentClarity = (View) this.current.container;
        currentClarity.animate().setListener(null);
        currentClarity.animate().cancel();
        View outgoingClarity = (View) outgoing.container;
        outgoingClarity.animate().setListener(null);
        outgoingClarity.animate().cancel();
        this.outgoing = null;
        ((View) this.current.container).setAlpha(1.0F);
        ((View) this.current.container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

        this.resetLayer(outgoing);
    }

    public final void onVisibilityChanged() {
        boolean visible = this.hostAttached && this.titleView.isVisibleToUser();
        boolean becameVisible = !this.heroVisible && visible;
        // When the view becomes hidden, fades and pending loads stop and firstBind is set, so the
        // title appears without a fade when the view returns.
        if (this.heroVisible && !visible) {
            this.cancelOutgoing();
            this.cancelPending();
            this.firstBind = true;
        }

        this.heroVisible = visible;
        // When the view becomes visible and the title is not shown yet, the logo gets 1500 ms:
        // becoming visible at 10000 ms elapsed sets the deadline to 11500.
        if (becameVisible && this.titleKey != null && !this.hasShown) {
            this.scheduledAt = SystemClock.elapsedRealtime() + 1500L;
        }

        // Each call while visible lets loadLogo continue waiting or fall back.
        if (this.heroVisible) {
            this.loadLogo();
        }

    }
}
