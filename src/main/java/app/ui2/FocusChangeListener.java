/*
 * Focus listener whose kind picks the target. Kind 0 selects a tab in a KindStateHolder on focus
 * gain. Kind 1 schedules or cancels a delayed season spotlight on the series details activity. Any
 * other kind selects a subtitle dialog tab on focus gain.
 */
package app.ui2;

import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

import app.epg3.SeasonFocusChangedListener;
import app.epg3.SeasonListAdapter;
import app.epg3.SerieDetailsActionHandler;
import app.epg3.SerieDetailsRunnable;
import app.subtitle.SubtitleDialogTabs;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;
    /**
     * The tab or season index passed to the target.
     */
    public final int position;

    public FocusChangeListener(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int pos = this.position;
        switch (this.kind) {
            case 0: {
                androidx.recyclerview.widget.KindStateHolder holder = (androidx.recyclerview.widget.KindStateHolder) this.target;
                if (hasFocus) {
                    holder.selectTab(pos);
                    return;
                }
                return;
            }
            case 1: {
                // Nothing happens without a registered season listener; it is cast to
                // SerieDetailsActionHandler to reach the activity.
                SeasonFocusChangedListener sl = ((SeasonListAdapter) this.target).seasonFocusChangedListener;
                if (sl != null) {
                    SerieDetailsActivity activity = ((SerieDetailsActionHandler) sl).activity;
                    if (hasFocus) {
                        Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                        // Any spotlight still pending, including one for another season, is
                        // cancelled before deciding on a new one.
                        activity.cancelPendingSpotlight();
                        SeasonListAdapter adapter = activity.seasonAdapter;
                        // Skipped when this season is already selected and loaded and has
                        // episodes. The 400 ms delay gives a quick focus move away time to cancel
                        // it below.
                        if (adapter != null && (adapter.selectedSeason != pos || adapter.loadedSeason != pos || adapter.episodeAdapter == null)) {
                            // Season not shown yet: schedule the spotlight after a short delay.
                            activity.pendingSpotlightPosition = pos;
                            // The position and the runnable are stored on the activity so a later
                            // focus loss or cancel can match and remove them.
                            SerieDetailsRunnable spotlight = activity.pendingSpotlightRunnable = new SerieDetailsRunnable(activity, pos, 1);
                            activity.mainHandler.postDelayed(spotlight, 400L);
                        }
                        return;
                    }
                    // Only cancel if the pending spotlight belongs to this position.
                    if (activity.pendingSpotlightPosition == pos) {
                        // For example, if season 3 loses focus while season 3 is pending, the run
                        // is cancelled; if season 4 is pending instead, it is left alone.
                        activity.cancelPendingSpotlight();
                    }
                    return;
                }
                return;
            }
        }
        // Every remaining kind treats the target as subtitle dialog tabs and reacts only to focus
        // gain.
        SubtitleDialogTabs tabs = (SubtitleDialogTabs) this.target;
        if (hasFocus) {
            tabs.selectTab(pos, false);
        }
    }
}
