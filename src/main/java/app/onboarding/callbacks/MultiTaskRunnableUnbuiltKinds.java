// Kinds of MultiTaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.onboarding.callbacks;

import app.ui.ContentType;
import com.albevo.wave_iptv.SerieDetailsActivity;
import trakt.sync.MediaIds;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;
import android.os.BaseBundle;
import android.text.TextUtils;
import app.epg3.RelatedItemsAdapter;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import stalker.StalkerUtils;

/**
 * A Runnable whose kind picks an action; index, payload and enabled mean something different in
 * each case.
 */
public final class MultiTaskRunnableUnbuiltKinds implements Runnable {
    public final Object target;
    public final int index;
    public final Object payload;
    public final boolean enabled;
    public final int kind;

    public MultiTaskRunnableUnbuiltKinds(Object target, int index, Object payload, boolean enabled, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        switch (kind) {
            // Applies a loaded series to the player screen; enabled marks an episode switch.
            case 5: {
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) target;
                boolean isEpisodeSwitch = enabled;
                SerieEntity result = (SerieEntity) payload;
                int seriesIdToCompare = index;

                // Applies only if the intent has a playable stream and the player's serieId still
                // equals index; a result for another series is dropped.
                if (StalkerUtils.hasPlayableStream(videoPlayerActivity.getIntent()) &&
                        videoPlayerActivity.serieId == seriesIdToCompare) {

                    if (videoPlayerActivity.currentEpisode != null) {
                        Intent currentIntent = videoPlayerActivity.getIntent();
                        EpisodeEntity ep = videoPlayerActivity.currentEpisode;
                        BaseBundle payload2 = StalkerUtils.getPlayerContext(videoPlayerActivity.getIntent());

                        // isCurrentSeason holds only when the intent carries a series and a player
                        // context whose tmdb_season_enriched equals the episode's season; a
                        // missing key reads as -1.
                        boolean isTvSeries = (StalkerUtils.extractSeries(videoPlayerActivity.getIntent()) != null) && payload2 !=null;
                        boolean isCurrentSeason = isTvSeries && payload2.getInt("tmdb_season_enriched", -1) == ep.seasonNumber;

                        StalkerUtils.putEpisodeContext(currentIntent, result, ep, true, isCurrentSeason);
                    }

                    // Falls back to title when displayName is empty; if both are empty, the shown
                    // title stays as it was.
                    String displayTitle = TextUtils.isEmpty(result.displayName) ? result.title : result.displayName;

                    if (!TextUtils.isEmpty(displayTitle)) {
                        videoPlayerActivity.currentTitle = displayTitle;
                        videoPlayerActivity.showTitle(displayTitle);
                    }

                    videoPlayerActivity.serieDetails = result.details;

                    if (isEpisodeSwitch) {
                        videoPlayerActivity.onEpisodeSwitched();
                    }

                    // Season info is rebuilt only once a season map has been loaded.
                    if (videoPlayerActivity.seasonMap != null) {
                        videoPlayerActivity.updateSeasonInfo(videoPlayerActivity.seasonMap, videoPlayerActivity.serieDetails, videoPlayerActivity.currentSeason);
                    }

                    RelatedItemsAdapter adapter = videoPlayerActivity.relatedAdapter;
                    if (adapter != null) {
                        adapter.refreshItems();
                    }

                    videoPlayerActivity.updateEpisodeViews();
                }
                break;
            }

            // Sends a season watched state through the Trakt sync; enabled and index are passed
            // straight through as the last two arguments.
            case 3: {
                SerieDetailsActivity context = (SerieDetailsActivity) target;
                MediaIds mediaIds = (MediaIds) payload;

                context.syncManager.traktSync.setSeasonWatched(context.appContext, context.playlistId, ContentType.TV, mediaIds, enabled, index);
                break;
            }
        }
    }

    /**
     * The first step of kind 0 (a category map loaded during onboarding import), as recovered: it
     * posts a LoadingModalTask, which exists nowhere in the tree. Kind 0 is built; the step is set
     * apart as it is.
     */
    static void loadingModalStep(AppIntroActivity activity) {
                FrameLayout loadingModal = (FrameLayout) activity.findViewById(R.id.loadingModal);
                // Posts to the UI thread only when the modal exists and is visible; a hidden or
                // absent modal means nothing is posted.
                if (loadingModal != null && loadingModal.getVisibility() == View.VISIBLE) {
                    activity.runOnUiThread(new LoadingModalTask(loadingModal, 0));
                }
    }
}
