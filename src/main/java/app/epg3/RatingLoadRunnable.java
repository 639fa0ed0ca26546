/*
 * Fills a rating bar, rating text and their container in two steps. Any mode other than 0 looks up
 * the series in the database. It then posts, through postIfAlive, a mode 0 runnable that carries
 * the series' language field as the rating string. Mode 0 parses that string and shows the rating.
 * When the string is null, empty or not a number, it hides the container instead.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

public final class RatingLoadRunnable implements Runnable {
    public final /* synthetic */ int mode;
    public final /* synthetic */ VideoPlayerActivity activity;
    /**
     * The series title in the lookup step, and the rating string in the display step.
     */
    public final /* synthetic */ String ratingOrTitle;
    public final /* synthetic */ RatingBar ratingBar;
    public final /* synthetic */ TextView ratingText;
    public final /* synthetic */ LinearLayout ratingContainer;

    public /* synthetic */ RatingLoadRunnable(VideoPlayerActivity videoPlayerActivity, String ratingOrTitle, RatingBar ratingBar, TextView ratingText, LinearLayout ratingContainer, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity;
        this.ratingOrTitle = ratingOrTitle;
        this.ratingBar = ratingBar;
        this.ratingText = ratingText;
        this.ratingContainer = ratingContainer;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The activity is used only as a Context here, to format the rating text.
                Context context = (Context) this.activity;
                RatingBar ratingBar = this.ratingBar;
                TextView textView = this.ratingText;
                LinearLayout ratingContainer = this.ratingContainer;
                String ratingStr = this.ratingOrTitle;
                if (ratingStr != null && !ratingStr.isEmpty()) {
                    try {
                        float rating = Float.parseFloat(ratingStr);
                        // The value is read as a score out of 10 and the bar gets half of it. For
                        // example, "7.4" shows 3.7 stars, while the text keeps 7.4.
                        ratingBar.setRating(rating / 2.0f);
                        textView.setText(context.getString(R.string.text_1f10, Float.valueOf(rating)));
                        ratingContainer.setVisibility(View.VISIBLE);
                        return;
                    } catch (NumberFormatException e) {
                        ratingContainer.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    ratingContainer.setVisibility(View.GONE);
                    return;
                }
            default:
                VideoPlayerActivity activity = this.activity;
                String seriesTitle = this.ratingOrTitle;
                RatingBar ratingBar2 = this.ratingBar;
                TextView textView2 = this.ratingText;
                LinearLayout ratingContainer2 = this.ratingContainer;
                try {
                    // The series is looked up by the current episode's series id and playlist when
                    // an episode is loaded, and by the activity's own ids otherwise.
                    SerieEntity serie = activity.findSerie(AppDatabase.getInstance(activity.getApplicationContext()), seriesTitle, activity.currentEpisode != null ? activity.currentEpisode.seriesId : null, activity.currentEpisode != null ? activity.currentEpisode.playlistId : null);
                    // A series that is not found passes a null string, which the display step
                    // turns into a hidden container.
                    activity.postIfAlive(new RatingLoadRunnable(activity, serie != null ? serie.language : null, ratingBar2, textView2, ratingContainer2, 0));
                    return;
                } catch (Exception e2) {
                    // Any exception during the lookup skips the display step and posts a
                    // DeferredTargetRunnable of kind 2 with the container.
                    activity.postIfAlive(new DeferredTargetRunnable(ratingContainer2, 2));
                    return;
                }
        }
    }
}
