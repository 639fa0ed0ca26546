/*
 * A Runnable whose kind picks one text job for the video player screen. Kinds 0 and 1 set or hide
 * a TextView from the given text. Kind 2 hands the view and text to refreshPlotForCurrentEpisode.
 * Kinds 3, 4 and any other value look up a series in the app database using the text plus the
 * current episode's season and episode numbers. They take the plot, searchKey or sortKey and post
 * a TextSetTask through postIfAlive; if the lookup throws, they post a TextViewTask instead.
 */
package app.epg3;

import android.widget.TextView;
import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.onboarding.callbacks.TextSetTask;

import java.util.concurrent.ExecutorService;

public final class PlayerTextUpdater implements Runnable {

    public final int kind;
    public final VideoPlayerActivity activity;
    public final TextView view;
    public final String text;

    public PlayerTextUpdater(VideoPlayerActivity videoPlayerActivity, String text, TextView textView, int kind) {
        this.kind = kind;
        this.activity = videoPlayerActivity;
        this.text = text;
        this.view = textView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                String text = this.text;
                // Kind 0 treats null and empty text alike and hides the view. Non-empty text is
                // shown, and a synopsis refresh is scheduled after it.
                if (text != null && !text.isEmpty()) {
                    this.view.setText(text);
                    this.view.setVisibility(View.VISIBLE);
                    this.activity.scheduleSynopsisRefresh();
                } else {
                    this.view.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                String text = this.text;
                // Kind 1 requires non-null text, because isEmpty is called on it directly. Empty
                // text hides the view.
                if (!text.isEmpty()) {
                    this.view.setText(text);
                    this.view.setVisibility(View.VISIBLE);
                    this.activity.scheduleSynopsisRefresh();
                } else {
                    this.view.setVisibility(View.GONE);
                }
                return;
            }
            case 2: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                this.activity.refreshPlotForCurrentEpisode(this.view, this.text);
                return;
            }
            case 3: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(this.activity.getApplicationContext());
                    EpisodeEntity episodeEntity = this.activity.currentEpisode;
                    // When no episode is current, findSerie gets null for both the season and the
                    // episode number.
                    SerieEntity serieEntity = this.activity.findSerie(appDatabase, this.text,
                            episodeEntity != null ? episodeEntity.seasonNumber : null,
                            episodeEntity != null ? episodeEntity.episodeNumber : null);
                    String value;
                    // A missing series gives a null value, and that null is still posted to the
                    // view rather than skipped.
                    if (serieEntity != null) {
                        value = serieEntity.plot;
                    } else {
                        value = null;
                    }
                    // Kind 3 posts the plot with TextSetTask kind 2. The result goes through
                    // postIfAlive; this code does not set the view itself.
                    this.activity.postIfAlive(new TextSetTask(value, this.view, 2));
                } catch (Exception e) {
                    // An exception from the database or the lookup is caught and replaced by
                    // TextViewTask kind 4, so it does not escape the runnable.
                    this.activity.postIfAlive(new TextViewTask(this.view, 4));
                }
                return;
            }
            case 4: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(this.activity.getApplicationContext());
                    EpisodeEntity episodeEntity = this.activity.currentEpisode;
                    SerieEntity serieEntity = this.activity.findSerie(appDatabase, this.text,
                            episodeEntity != null ? episodeEntity.seasonNumber : null,
                            episodeEntity != null ? episodeEntity.episodeNumber : null);
                    String value;
                    if (serieEntity != null) {
                        value = serieEntity.searchKey;
                    } else {
                        value = null;
                    }
                    // Same lookup as kind 3, but it posts searchKey with TextSetTask kind 3, and
                    // TextViewTask kind 6 on failure.
                    this.activity.postIfAlive(new TextSetTask(value, this.view, 3));
                } catch (Exception e) {
                    this.activity.postIfAlive(new TextViewTask(this.view, 6));
                }
                return;
            }
            default: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(this.activity.getApplicationContext());
                    EpisodeEntity episodeEntity = this.activity.currentEpisode;
                    SerieEntity serieEntity = this.activity.findSerie(appDatabase, this.text,
                            episodeEntity != null ? episodeEntity.seasonNumber : null,
                            episodeEntity != null ? episodeEntity.episodeNumber : null);
                    String value;
                    if (serieEntity != null) {
                        value = serieEntity.sortKey;
                    } else {
                        value = null;
                    }
                    // The default kind posts sortKey with TextSetTask kind 4, and TextViewTask
                    // kind 7 on failure.
                    this.activity.postIfAlive(new TextSetTask(value, this.view, 4));
                } catch (Exception e) {
                    this.activity.postIfAlive(new TextViewTask(this.view, 7));
                }
                return;
            }
        }
    }
}
