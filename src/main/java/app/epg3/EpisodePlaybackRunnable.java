/*
 * Switches the player to another episode in two steps. The first constructor builds kind 0, which
 * resolves the stream URL for nextEpisode on whatever thread runs it. It then posts a kind 1
 * instance through postIfAlive with that URL in label. Kind 1 applies changeEpisode only if the
 * activity still holds the values captured when the switch began.
 */
package app.epg3;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class EpisodePlaybackRunnable implements Runnable {
    public final int kind;
    public final long endPosition;
    public final EpisodeEntity episode;
    public final String label;
    public final EpisodeEntity nextEpisode;
    public final VideoPlayerActivity player;
    public final long sessionId;
    public final long startPosition;
    public final int track;

    public EpisodePlaybackRunnable(VideoPlayerActivity player, EpisodeEntity nextEpisode, String label, long sessionId, EpisodeEntity episode, long startPosition, long endPosition, int track) {
        this.kind = 0;
        this.player = player;
        this.nextEpisode = nextEpisode;
        this.label = label;
        this.sessionId = sessionId;
        this.episode = episode;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.track = track;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ExecutorService executor = VideoPlayerActivity.EXECUTOR;
                String resolvedUrl = this.player.resolveStreamUrl(this.nextEpisode, this.label);
                // Field roles swap between the constructors. The posted instance's nextEpisode is
                // this.episode, the episode expected to be current, and its episode is
                // this.nextEpisode, the one to switch to.
                this.player.postIfAlive(new EpisodePlaybackRunnable(this.player, this.sessionId, this.episode, this.startPosition, this.endPosition, this.nextEpisode, resolvedUrl, this.track));
                break;
            default:
                VideoPlayerActivity videoPlayerActivity = this.player;
                // Applies only if the player still shows the same session and episode
                if (this.sessionId == videoPlayerActivity.lastPositionMs) {
                    if (videoPlayerActivity.currentEpisode == this.nextEpisode && videoPlayerActivity.userId == this.startPosition && videoPlayerActivity.playlistId == this.endPosition) {
                        videoPlayerActivity.changeEpisode(this.episode, this.label, this.track);
                        break;
                    }
                }
                break;
        }
    }

    public EpisodePlaybackRunnable(VideoPlayerActivity player, long sessionId, EpisodeEntity nextEpisode, long startPosition, long endPosition, EpisodeEntity episode, String label, int track) {
        this.kind = 1;
        this.player = player;
        this.sessionId = sessionId;
        this.nextEpisode = nextEpisode;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.episode = episode;
        this.label = label;
        this.track = track;
    }
}
