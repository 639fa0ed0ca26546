/*
 * Performs one small deferred action on a view, chosen by an action code. The actions are focus
 * requests under various guards, hiding a view and resetting its alpha or translation, and a short
 * scale-back animation. Others show the soft keyboard or ask parents to bring the view on screen.
 * Several codes do the same thing, such as 1, 8, 9, 12 and 13, which all request focus without a
 * check.
 */
package app.callbacks;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import kotlin.text.Regex;

public final class ViewActionRunnable implements Runnable {

    /**
     * Codes 0 to 21 have their own cases; any other value shows the soft keyboard.
     */
    public final int action;
    public final View view;

    public ViewActionRunnable(View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                View view = this.view;
                // Hides only when fully transparent, so a view whose alpha was raised again before
                // this runs stays visible.
                if (view.getAlpha() == 0.0f) {
                    // INVISIBLE keeps the view's layout space, unlike GONE.
                    view.setVisibility(View.INVISIBLE);
                }
                return;
            }
            case 1: {
                this.view.requestFocus();
                return;
            }
            case 2: {
                View view = this.view;
                // Flag 1 is SHOW_IMPLICIT; the default case passes 0 instead.
                androidx.core.content.ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                return;
            }
            case 3: {
                View view = this.view;
                List list = TvMyWaveSportsFragment.WINDOW_OPTIONS;
                // isShown needs the view and every ancestor to be VISIBLE; otherwise focus is left
                // where it is.
                if (view.isShown() && view.isAttachedToWindow()) {
                    view.requestFocus();
                }
                return;
            }
            case 4: {
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                this.view.setVisibility(View.GONE);
                // Alpha is reset so that a later VISIBLE shows the view opaque.
                this.view.setAlpha(1.0f);
                return;
            }
            case 5: {
                this.view.invalidate();
                return;
            }
            case 6: {
                // Animates both axes back to scale 1 over 110 ms.
                this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(110L).start();
                return;
            }
            case 7: {
                this.view.setVisibility(View.GONE);
                // Translation and alpha are reset so the next show starts from rest.
                this.view.setTranslationY(0.0f);
                this.view.setAlpha(1.0f);
                return;
            }
            case 8: {
                View view = this.view;
                Regex regex = EpgFragment.REGEX;
                view.requestFocus();
                return;
            }
            case 9: {
                View view = this.view;
                Regex regex = EpgFragment.REGEX;
                view.requestFocus();
                return;
            }
            case 10: {
                View view = this.view;
                Regex regex = EpgFragment.REGEX;
                // Focus is requested only for a shown view that can take focus.
                if (view.isShown() && view.isFocusable()) {
                    view.requestFocus();
                }
                return;
            }
            case 11: {
                View view = this.view;
                Regex regex = EpgFragment.REGEX;
                view.setVisibility(View.GONE);
                // Unlike codes 4, 7, 15 and 19, this leaves alpha at 0, so a later VISIBLE alone
                // will not make it appear.
                view.setAlpha(0.0f);
                return;
            }
            case 12: {
                this.view.requestFocus();
                return;
            }
            case 13: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.view.requestFocus();
                return;
            }
            case 14: {
                View view = this.view;
                // A detached view is left alone.
                if (view.isAttachedToWindow()) {
                    view.requestFocus();
                    return;
                }
                return;
            }
            case 15: {
                this.view.setVisibility(View.GONE);
                this.view.setAlpha(1.0f);
                this.view.setTranslationY(0.0f);
                return;
            }
            case 16: {
                View view = this.view;
                int index = ProgramGuideFragment.INITIAL_FOCUS_INDEX;
                view.setVisibility(View.GONE);
                return;
            }
            case 17: {
                View view = this.view;
                final Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                view.setVisibility(View.GONE);
                return;
            }
            case 18: {
                View view = this.view;
                final Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                view.setVisibility(View.GONE);
                return;
            }
            case 19: {
                View view = this.view;
                final ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                view.setVisibility(View.GONE);
                view.setAlpha(1.0f);
                view.setTranslationY(0.0f);
                return;
            }
            case 20: {
                View view = this.view;
                if (view.isShown() && view.isFocusable()) {
                    view.requestFocus();
                }
                return;
            }
            case 21: {
                View view = this.view;
                // Rectangle in the view's own coordinates covering all of it; true asks parents to
                // scroll immediately, without animation.
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                return;
            }
            default: {
                ((InputMethodManager) this.view.getContext().getSystemService("input_method")).showSoftInput(this.view, 0);
                return;
            }
        }
    }
}
