/*
 * Background job that finds and loads an external subtitle for the current media and hands it to
 * the player activity. It resolves IMDb and TMDb ids, asks SubtitleFetcher for a selection that
 * uses the preferred languages, turns that selection into a Media3 subtitle configuration and
 * loads it with ExternalSubtitleLoader. Between the slow steps it checks again that requestId
 * still matches the language repository's generation, so a superseded request drops its work
 * without notice. Results, optional error notices and a final completion signal all go back
 * through runOnUiThread.
 */
package app.epg3;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.extractor.text.Subtitle;

import com.albevo.wave_iptv.VideoPlayerActivity;

import actions.SubtitleTask;
import app.dao.SessionUpdateHelper;
import app.epg2.ExternalIdResolver;
import app.epg2.SubtitleFetcher;
import app.epg2.SubtitlePlaybackSelection;
import app.epg2.SyncState;
import app.http2.SubtitleServiceHolder;
import app.ui.ContentType;
import app.media.model.SubtitleSource;
import app.subtitle.ExternalSubtitleLoader;

import java.util.ArrayList;

public final class SubtitleLoadTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final String name;
    public final ContentType request;
    public final Integer seasonNumber;
    public final Integer episodeNumber;
    /**
     * Generation number that is compared with syncState before and after each slow step.
     */
    public final int requestId;
    public final ExternalIdResolver resolver;
    /**
     * Controls only the error notices. The completion task at the end is posted either way.
     */
    public final boolean showErrors;

    public SubtitleLoadTask(VideoPlayerActivity activity, String name, ContentType request, Integer seasonNumber, Integer episodeNumber, int requestId, ExternalIdResolver resolver, boolean showErrors) {
        this.activity = activity;
        this.name = name;
        this.request = request;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.requestId = requestId;
        this.resolver = resolver;
        this.showErrors = showErrors;
    }

    @Override
    public final void run() {
        String name = this.name;
        ContentType request = this.request;
        Integer seasonNumber = this.seasonNumber;
        Integer episodeNumber = this.episodeNumber;
        int requestId = this.requestId;
        ExternalIdResolver resolver = this.resolver;
        boolean showErrors = this.showErrors;

        VideoPlayerActivity activity = this.activity;
        SyncState syncState = activity.languageRepository;

        SystemClock.elapsedRealtime();

        try {
            // Nothing is fetched when the generation has moved on or auto-download is off, yet the
            // finally block still posts completion.
            if (syncState.matchesGeneration(requestId) && activity.shouldAutoDownloadSubtitles()) {
                SessionUpdateHelper session = resolver.resolve(activity.getApplicationContext());

                // The request may have been superseded while the ids were being resolved
                if (syncState.matchesGeneration(requestId)) {
                    // The resolver's first value is read as the IMDb id and its second as the TMDb
                    // id, and either one may be empty.
                    String imdbId = (String) session.first;
                    String tmdbId = (String) session.second;

                    // Example: with both ids empty no search happens, and VideoPlayerValueTask
                    // kind 2 reports this only when showErrors is set.
                    if (TextUtils.isEmpty(imdbId) && TextUtils.isEmpty(tmdbId)) {
                        if (showErrors) {
                            activity.runOnUiThread(
                                    new VideoPlayerValueTask(
                                            activity,
                                            requestId,
                                            2
                                    )
                            );
                        }
                    } else {
                        // The service lookup happens only once at least one id exists. The cast
                        // requires the holder to return AppServices.
                        AppServices services =
                                (AppServices) SubtitleServiceHolder.fromContext(activity.getApplicationContext());

                        SubtitleSource subtitleSource =
                                (SubtitleSource) services.channels.get();

                        ArrayList preferredLanguages = activity.getPreferredLanguages();

                        SystemClock.elapsedRealtime();

                        SubtitlePlaybackSelection selection =
                                SubtitleFetcher.findSubtitle(
                                        subtitleSource,
                                        imdbId,
                                        tmdbId,
                                        request,
                                        seasonNumber,
                                        episodeNumber,
                                        name,
                                        preferredLanguages
                                );

                        // Checked again after the search, because a newer request may have started
                        // while the fetch ran.
                        if (syncState.matchesGeneration(requestId)) {
                            MediaItem.SubtitleConfiguration subtitleConfiguration = null;

                            // A null selection leaves the configuration null and skips loading.
                            if (selection != null) {
                                subtitleConfiguration =
                                        SubtitleFetcher.toSubtitleConfiguration(
                                                activity.getApplicationContext(),
                                                selection
                                        );
                            }

                            Subtitle subtitle = null;

                            // Loading runs here on the background thread, and SubtitleTask
                            // receives its result together with the configuration.
                            if (subtitleConfiguration != null) {
                                subtitle =
                                        ExternalSubtitleLoader.loadExternalSubtitle(
                                                activity.getApplicationContext(),
                                                subtitleConfiguration
                                        );
                            }

                            // Without a configuration there is no usable subtitle, and kind 3
                            // reports this only when showErrors is set.
                            if (subtitleConfiguration == null) {
                                if (showErrors) {
                                    activity.runOnUiThread(
                                            new VideoPlayerValueTask(
                                                    activity,
                                                    requestId,
                                                    3
                                            )
                                    );
                                }
                            } else {
                                // Success path: the name, request id, IMDb id, selection, loaded
                                // subtitle and configuration go to SubtitleTask on the UI thread.
                                activity.runOnUiThread(
                                        new SubtitleTask(
                                                activity,
                                                name,
                                                requestId,
                                                imdbId,
                                                selection,
                                                subtitle,
                                                subtitleConfiguration
                                        )
                                );
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from resolving, searching or loading ends up here, and kind 4 reports
            // it only when showErrors is set.
            if (showErrors) {
                activity.runOnUiThread(
                        new VideoPlayerValueTask(
                                activity,
                                requestId,
                                4
                        )
                );
            }
        } finally {
            // Always runs, including after skipped steps and errors, so the UI receives kind 1 for
            // every request id, stale ones too.
            activity.runOnUiThread(
                    new VideoPlayerValueTask(
                            activity,
                            requestId,
                            1
                    )
            );
        }
    }
}
