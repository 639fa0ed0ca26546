/*
 * Turns a PlaybackParams into Media3 MediaMetadata and a media id string for the live session.
 * Each text field is chosen with firstNonEmpty, so a missing value falls back along a fixed chain
 * that ends in localized placeholder strings. Artwork falls back from the channel logo to a
 * packaged resource URI.
 */
package app.playback;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;

import account.SessionManager;

import com.albevo.wavetvplayer.R;

/**
 * Builds {@link MediaMetadata} for the Media3 session.
 */
public final class MediaMetadataHelper {

    // region Fields
    public ExoPlayer player;
    public MediaSession mediaSession;
    public String title;
    // endregion

    // region Builder
    @NonNull
    public static MediaMetadata buildMetadata(@NonNull Context context, @NonNull PlaybackParams spec) {
        String channel = firstNonEmpty(
                spec.channelName,
                context.getString(R.string.text_chaine_inconnue)
        );

        // The order sets priority: with programTitle null and epgProgramTitle "News", the title is
        // "News"; the placeholder is used only when channel is empty too.
        String nowPlaying = firstNonEmpty(
                spec.programTitle,
                spec.epgProgramTitle,
                spec.filmName,
                channel,
                context.getString(R.string.btn_programme_indisponible)
        );

        String description = firstNonEmpty(
                spec.description,
                channel
        );

        MediaMetadata.Builder builder = new MediaMetadata.Builder()
                .setTitle(nowPlaying)
                .setDisplayTitle(nowPlaying)
                .setSubtitle(channel)
                .setArtist(channel)
                .setDescription(description);

        // Artwork: channel logo if available, else the bundled default artwork
        Uri artworkUri = null;
        // Any exception from Uri.parse leaves artworkUri null, so the packaged fallback below is
        // used; a null or empty logo skips parsing.
        if (!TextUtils.isEmpty(spec.channelLogo)) {
            try {
                artworkUri = Uri.parse(spec.channelLogo);
            } catch (Exception ignored) {
                // fall back to default below
            }
        }
        if (artworkUri == null) {
            try {
                artworkUri = Uri.parse(
                        "android.resource://" + context.getPackageName() + "/2131231212"
                );
            } catch (Exception ignored) {
                // leave null
            }
        }
        if (artworkUri != null) {
            builder.setArtworkUri(artworkUri);
        }

        return builder.build();
    }
    // endregion

    // region Media id
    @NonNull
    public static String buildMediaId(@NonNull Context context, @NonNull PlaybackParams spec) {
        // -1 marks the value as unset, and only then is the SessionManager's active user or
        // playlist looked up; an explicit 0 is kept.
        long userId = spec.userId != -1L ? spec.userId : SessionManager.getInstance(context).getActiveUserId();
        long playlistId = spec.playlistId != -1L ? spec.playlistId : SessionManager.getInstance(context).getActivePlaylistId();
        // A positive numeric id wins; otherwise the string channelId is used, or "unknown" if that
        // is null or empty. For example, 42 gives "42", and -1 with a null channelId gives
        // "unknown".
        String streamKey = spec.actualChannelId > 0 ? String.valueOf(spec.actualChannelId) : firstNonEmpty(spec.channelId, "unknown");
        // After the builder, playlistId and streamKey are appended with ':' between them.
        return androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(userId, "integrated-live:", ":")
                .append(playlistId)
                .append(":")
                .append(streamKey).toString();
    }
    // endregion

    // region String helper
    @NonNull
    public static String firstNonEmpty(@Nullable String... candidates) {
        // Null and empty candidates are skipped in order, and "" is returned when none has text,
        // so the result is never null.
        for (String value : candidates) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }
    // endregion
}
