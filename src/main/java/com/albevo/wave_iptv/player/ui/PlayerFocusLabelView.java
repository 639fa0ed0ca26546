/*
 * Shows a label for the focused player control. On attach it caches the parent and the controls
 * container, reads the label setting, and registers a preference listener and a pre-draw listener;
 * on detach it hides the label, unregisters both listeners and clears the cached views. showFor
 * decides whether a target gets a label, looks up its text with labelForId, and places it above
 * the target with positionNear before fading it in. Each failure path calls hide, which stops the
 * animation and leaves the view invisible and transparent. When the view is not attached, showFor
 * always fails because controlsContainer is null.
 */
package com.albevo.wave_iptv.player.ui;

import app.callbacks.PreDrawListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.PreferenceChangeDispatcher;

import com.albevo.wavetvplayer.R;

import app.core.AppUtils;

/**
 * Small label that names the focused player control and is placed just above it, inside the
 * bounds of the parent view.
 */
public final class PlayerFocusLabelView extends AppCompatTextView {
    /**
     * Maps a control id to its label string. Both settings buttons share one label, and any id not
     * listed returns NO_LABEL.
     */
    public static int labelForId(int id) {
        if (id == R.id.btnAspectRatio) return R.string.player_focus_label_format;
        if (id == R.id.btnAudio) return R.string.player_focus_label_audio;
        if (id == R.id.btnSubtitles) return R.string.player_focus_label_subtitles;
        if (id == R.id.btnAudioSettings || id == R.id.btnSettings)
            return R.string.player_focus_label_settings;
        if (id == R.id.restart_button_container) return R.string.player_focus_label_restart;
        if (id == R.id.btnNextEpisode) return R.string.player_focus_label_next_episode;
        if (id == R.id.btnPreviousEpisode) return R.string.player_focus_label_previous_episode;
        if (id == R.id.btnQuality) return R.string.player_focus_label_quality;
        if (id == R.id.btnAudioOffset) return R.string.player_focus_label_audio_delay;
        if (id == R.id.btnHistory) return R.string.player_focus_label_history;
        if (id == R.id.btnFavorites) return R.string.player_focus_label_favorites;
        if (id == R.id.btnRecord) return R.string.player_focus_label_record;
        if (id == R.id.btn_restart_program) return R.string.player_focus_label_restart_program;
        if (id == R.id.btnEPG) return R.string.player_focus_label_tv_guide;
        if (id == R.id.btnVOD) return R.string.player_focus_label_vod;
        if (id == R.id.btnMultiScreen) return R.string.player_focus_label_multi_screen;
        return NO_LABEL;
    }

    public static final int NO_LABEL = 0;

    /**
     * These hold screen coordinates: the parent's visible area, the target's visible area, and the
     * parent's screen offset. positionNear reuses them on each call.
     */
    public final Rect anchorRect = new Rect();
    public final Rect viewRect = new Rect();
    public final Point offsetPoint = new Point();
    public final DecelerateInterpolator fadeInterpolator = new DecelerateInterpolator();
    public final PreDrawListener preDrawListener = new PreDrawListener(this, 1);
    public final PreferenceChangeDispatcher prefChangeListener = new PreferenceChangeDispatcher(this, 1);
    public ViewTreeObserver treeObserver;
    public SharedPreferences preferences;
    public ViewGroup parentGroup;
    public View controlsContainer;
    public View lastAnchor;
    public View focusedView;
    public boolean labelEnabled;
    /**
     * Incremented each time hide actually does work.
     */
    public int hideGeneration;

    public PlayerFocusLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag(R.id.tag_text_size_ignore, Boolean.TRUE);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the parent is not a ViewGroup, nothing is registered and the cached fields stay null.
        if (!(getParent() instanceof ViewGroup)) return;
        parentGroup = (ViewGroup) getParent();
        controlsContainer = parentGroup.findViewById(R.id.controls_container);
        preferences = getContext().getApplicationContext().getSharedPreferences(
                "IPTVPrefs", Context.MODE_PRIVATE);
        // The setting is read when the view is attached.
        labelEnabled = AppUtils.isPlayerFocusLabelsEnabled(getContext());
        preferences.registerOnSharedPreferenceChangeListener(prefChangeListener);
        // The observer is stored so that detach removes the listener from the same observer. The
        // isAlive check is needed because removing a listener from a dead observer throws.
        treeObserver = getViewTreeObserver();
        treeObserver.addOnPreDrawListener(preDrawListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Hides before the cached views are cleared.
        hide();
        if (treeObserver != null && treeObserver.isAlive())
            treeObserver.removeOnPreDrawListener(preDrawListener);
        if (preferences != null) preferences.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        treeObserver = null;
        preferences = null;
        parentGroup = null;
        controlsContainer = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) hide();
    }

    public final void showFor(View target) {
        // focusedView is recorded first. Each failure path then calls hide, which clears it, so it
        // stays set only while the label is shown for that target.
        focusedView = target;
        if (target == null || !labelEnabled || !hasWindowFocus() || controlsContainer == null
                || !controlsContainer.isShown() || !target.isShown() || !target.hasFocus()) {
            hide();
            return;
        }
        setText(labelForId(target.getId()));
        if (!positionNear(target)) {
            hide();
            return;
        }
        // Each show starts fully transparent and fades to opaque over 130 ms. Clearing the end
        // action drops any action left over from an earlier animation.
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(130L).setInterpolator(fadeInterpolator)
                .withEndAction(null).start();
    }

    /**
     * Returns false when the parent is missing, either view is off screen, the insets leave no
     * width, or there is no room above the target. Example: a parent 1920 px wide with an inset of
     * 24 leaves 1872 px, and the max width is the smaller of that and the dimension resource.
     */
    public final boolean positionNear(View target) {
        if (parentGroup == null || !parentGroup.getGlobalVisibleRect(anchorRect, offsetPoint)
                || !target.getGlobalVisibleRect(viewRect)) return false;
        Resources resources = getResources();
        int inset = resources.getDimensionPixelSize(R.dimen.player_focus_label_screen_inset);
        int gap = resources.getDimensionPixelSize(R.dimen.player_focus_label_gap);
        int availableWidth = anchorRect.width() - inset * 2;
        if (availableWidth <= 0) return false;
        int maxWidth = Math.min(availableWidth,
                resources.getDimensionPixelSize(R.dimen.player_focus_label_max_width));
        if (getMaxWidth() != maxWidth) setMaxWidth(maxWidth);

        // Measure first so that the clamping below uses the label's final size.
        if (isLayoutRequested() || getWidth() == 0) {
            // AT_MOST lets the label stay narrower than the limit. layout at the origin only makes
            // getWidth and getHeight valid; the real position is set with setX and setY.
            measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(anchorRect.height(), MeasureSpec.AT_MOST));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        float left = anchorRect.left + inset;
        float right = anchorRect.right - inset - getWidth();
        float targetCenter = viewRect.exactCenterX();
        // The label is centered on the target, then kept inside the insets. Example: with left 24,
        // a target centered at 100 and a label 200 px wide, 100 - 100 = 0, which is clamped to 24.
        float x = Math.max(left, Math.min(targetCenter - getWidth() / 2f, right));
        // Above the focused button; give up when the label does not fit there.
        float above = viewRect.top - gap - getHeight();
        // Example for the vertical position: target top 900, gap 8 and label height 40 give 852,
        // which is accepted only if it is at least the parent's top plus the inset.
        if (right < left || above < anchorRect.top + inset) return false;

        // Convert from screen coordinates to the parent's coordinates.
        setX(x - offsetPoint.x);
        setY(above - offsetPoint.y);
        return true;
    }

    public final void hide() {
        // Returns early when the view is already hidden and nothing is tracked, so repeat calls do
        // not change hideGeneration.
        if (lastAnchor == null && focusedView == null && getVisibility() == View.INVISIBLE) return;
        ++hideGeneration;
        // Cancels a running fade-in and clears its end action, so it cannot make the label visible
        // again.
        animate().cancel();
        animate().withEndAction(null);
        lastAnchor = null;
        focusedView = null;
        setAlpha(0f);
        setVisibility(View.INVISIBLE);
    }
}
