/*
 * A focusable tab-like selector that shows one value in a TextSwitcher beside an up arrow, sizes
 * its own width to the text, and asks a listener for a switch on D-pad up or click.
 * setValueAnimated drives the flow: it swaps the text with a vertical slide and fade, then
 * resizeToText sets or animates the width and updateSelectedState pushes the selected flag to the
 * text and arrow. The view takes focus itself and starts selected.
 */
package com.albevo.wave_iptv.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sports.AnimationUpdater;
import views.AppVersion;
import app.ui.views.TabTextViewFactory;

import com.albevo.wavetvplayer.R;

public class MyWaveVerticalSwitcherView extends FrameLayout {
    public static final int noFlags = 0;
    public final TextSwitcher valueSwitcher;
    public final ImageView arrowUp;
    public final int minWidth;
    public final ViewGroup contentContainer;
    public final ViewGroup arrowContainer;
    /**
     * Asked through onSwitchRequested on D-pad up and on click; when null those inputs are still
     * consumed but request nothing.
     */
    @Nullable public AppVersion switchRequestListener;
    /**
     * Last value given to setValueAnimated; null until the first one, which is therefore shown
     * without a slide.
     */
    @Nullable public CharSequence currentText;
    @Nullable public ValueAnimator widthAnimator;

    public MyWaveVerticalSwitcherView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.view_my_wave_vertical_switcher, this, true);

        valueSwitcher = findViewById(R.id.myWaveSwitcherValue);
        arrowUp = findViewById(R.id.myWaveSwitcherArrowUp);
        contentContainer = findViewById(R.id.myWaveSwitcherContent);
        arrowContainer = findViewById(R.id.myWaveSwitcherArrowContainer);

        minWidth = getResources().getDimensionPixelSize(R.dimen.my_wave_nav_switcher_min_width);
        valueSwitcher.setFactory(new TabTextViewFactory(this));

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setMinimumWidth(minWidth);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setSelected(true);
    }

    public void setOnSwitchRequestListener(@Nullable AppVersion listener) {
        switchRequestListener = listener;
    }

    public void setSwitchAvailable(boolean hasSwitch) {
        // INVISIBLE rather than GONE keeps the arrow's space, and resizeToText counts the arrow's
        // width either way.
        arrowContainer.setVisibility(hasSwitch ? View.VISIBLE : View.INVISIBLE);
    }

    public void setChoiceSelected(boolean selected) {
        setSelected(selected);
        updateSelectedState();
    }

    public final void setValueAnimated(int direction, @Nullable String value, boolean animate) {
        // An unchanged value skips the text switch but still refreshes the description and snaps
        // the width.
        if (TextUtils.equals(currentText, value)) {
            setContentDescription(value);
            resizeToText(value, false);
            return;
        }

        // Animations are cleared for the first value or when animate is false, so the switcher
        // swaps instantly.
        if (animate && currentText != null) {
            valueSwitcher.setInAnimation(createSwitchAnimation(direction, true));
            valueSwitcher.setOutAnimation(createSwitchAnimation(direction, false));
        } else {
            valueSwitcher.setInAnimation(null);
            valueSwitcher.setOutAnimation(null);
        }

        currentText = value;
        // TextSwitcher puts the text on its next view and shows it, so resizeToText measures with
        // the newly shown view.
        valueSwitcher.setText(value);
        resizeToText(value, animate);
        setContentDescription(value);
        updateSelectedState();
    }

    public final void updateSelectedState() {
        // Mirrors this view's selected flag onto the text and arrow so their selectors follow it;
        // run after each value change and focus change.
        boolean selected = isSelected();
        valueSwitcher.setSelected(selected);
        arrowUp.setSelected(selected);
        if (valueSwitcher.getCurrentView() != null) {
            valueSwitcher.getCurrentView().setSelected(selected);
        }
    }

    public final void resizeToText(@NonNull CharSequence value, boolean animate) {
        TextView currentView = valueSwitcher.getCurrentView() instanceof TextView
                ? (TextView) valueSwitcher.getCurrentView() : null;
        if (currentView == null) {
            return;
        }

        // Example: padding 12 and 12, text 80.3 px rounded up to 81, arrow 24 give 129; with
        // minWidth 100 the width becomes 129.
        int textWidth = (int) Math.ceil(currentView.getPaint().measureText(value != null ? value.toString() : ""));
        // Only a fixed arrow width counts; match_parent and wrap_content are negative and clamp to
        // 0.
        int arrowWidth = arrowContainer.getLayoutParams() != null
                ? Math.max(0, arrowContainer.getLayoutParams().width) : 0;
        int horizontalPadding = contentContainer.getPaddingStart() + contentContainer.getPaddingEnd();
        int totalContentWidth = horizontalPadding + textWidth + arrowWidth;
        int newWidth = Math.max(minWidth, totalContentWidth);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        // The start width falls back from the measured width to a positive layout width, then to
        // minWidth.
        int currentWidth = getWidth() > 0 ? getWidth() : layoutParams.width > 0 ? layoutParams.width : minWidth;
        // Without animation, before layout, or with no change, the width is set at once and any
        // running animator is cancelled so it cannot overwrite it.
        if (!animate || !isLaidOut() || currentWidth == newWidth) {
            if (widthAnimator != null) {
                widthAnimator.cancel();
            }
            layoutParams.width = newWidth;
            setLayoutParams(layoutParams);
            return;
        }

        if (widthAnimator != null) {
            widthAnimator.cancel();
        }
        widthAnimator = ValueAnimator.ofInt(currentWidth, newWidth);
        widthAnimator.setDuration(170L);
        widthAnimator.setInterpolator(new DecelerateInterpolator());
        widthAnimator.addUpdateListener(new AnimationUpdater(this, 3));
        widthAnimator.start();
    }

    /**
     * Direction -1 slides the new value in from one height above and the old one out one height
     * below; any other direction does the reverse. Both fade between 0.35 and full alpha over 170
     * ms.
     */
    public static AnimationSet createSwitchAnimation(int direction, boolean inAnimation) {
        float fromYDelta;
        float toYDelta;
        if (inAnimation) {
            fromYDelta = direction != -1 ? 1f : -1f;
            toYDelta = 0f;
        } else {
            fromYDelta = 0f;
            toYDelta = direction == -1 ? 1f : -1f;
        }

        AnimationSet transitionSet = new AnimationSet(true);
        transitionSet.addAnimation(new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta));
        transitionSet.addAnimation(new AlphaAnimation(inAnimation ? 0.35f : 1f, inAnimation ? 1f : 0.35f));
        transitionSet.setDuration(170L);
        transitionSet.setInterpolator(new DecelerateInterpolator());
        return transitionSet;
    }

    @Override
    public final void onDetachedFromWindow() {
        if (widthAnimator != null) {
            widthAnimator.cancel();
            widthAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        updateSelectedState();
    }

    @Override
    public final boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Only the first down event requests a switch, so holding the key does not repeat it;
            // repeats are still consumed.
            if (event.getRepeatCount() == 0 && switchRequestListener != null) {
                switchRequestListener.onSwitchRequested();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // The matching up event is consumed too, so no other handler sees half a key press.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean performClick() {
        // super runs first so any click listener and accessibility event still happen; on an
        // enabled view with a listener the click also requests a switch and reports handled.
        boolean handled = super.performClick();
        if (isEnabled() && switchRequestListener != null) {
            switchRequestListener.onSwitchRequested();
            return true;
        }
        return handled;
    }

}
