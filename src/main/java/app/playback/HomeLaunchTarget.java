/*
 * Describes a TV home-surface destination together with the profile, playlist, content and resume
 * data needed to open it, and carries it through intent extras in both directions. fromIntent
 * reads the tv_home_* extras and keeps only complete, known targets. toIntent routes to the
 * home-surface launcher only when the target is supported and the account is ready, and otherwise
 * to the splash screen. writeExtras writes the same keys fromIntent reads, so the two must stay
 * matched.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.tvhome.TvHomeVodLauncherActivity;

import app.watchnext.TvHomeSync;

public final class HomeLaunchTarget {
    public final String destination;
    public final long userId;
    public final long playlistId;
    public final String contentId;
    public final long preferredGroupId;
    public final boolean preferFavorites;
    /**
     * Resume offset in milliseconds; it is 0 when the extra is absent.
     */
    public final long resumePositionMs;
    public final boolean shouldResume;

    public HomeLaunchTarget(String destination, long userId, long playlistId,
                            String contentId, long preferredGroupId,
                            boolean preferFavorites, long resumePositionMs,
                            boolean shouldResume) {
        this.destination = destination;
        this.userId = userId;
        this.playlistId = playlistId;
        this.preferredGroupId = preferredGroupId;
        this.resumePositionMs = resumePositionMs;
        this.contentId = contentId;
        this.preferFavorites = preferFavorites;
        this.shouldResume = shouldResume;
    }

    public static HomeLaunchTarget fromIntent(Intent intent) {
        // A null intent or an empty destination yields null rather than a partial target.
        if (intent == null) return null;
        try {
            String destination = intent.getStringExtra("tv_home_destination");
            if (TextUtils.isEmpty(destination)) return null;
            // Missing ids default to -1, so an absent user or playlist id fails the positive
            // checks below.
            HomeLaunchTarget target = new HomeLaunchTarget(
                    destination,
                    intent.getLongExtra("tv_home_user_id", -1L),
                    intent.getLongExtra("tv_home_playlist_id", -1L),
                    intent.getStringExtra("tv_home_content_id"),
                    intent.getLongExtra("tv_home_preferred_group_id", -1L),
                    intent.getBooleanExtra("tv_home_prefer_favorites_group", false),
                    intent.getLongExtra("tv_home_resume_position_ms", 0L),
                    intent.getBooleanExtra("tv_home_should_resume", false));
            // Accepted only if the destination is known and both ids are positive; open_live and
            // open_my_wave need no content id, and every other destination does. For example,
            // destination movie_detail with user 5, playlist 2 and no content id returns null.
            return target.isSupported()
                    && target.userId > 0L
                    && target.playlistId > 0L
                    && ("open_live".equals(destination)
                    || "open_my_wave".equals(destination)
                    || !TextUtils.isEmpty(target.contentId))
                    ? target : null;
        } catch (RuntimeException ignored) {
            // Any runtime exception raised while reading the extras also yields null instead of
            // propagating.
            return null;
        }
    }

    /**
     * live_channel counts as live here but, unlike open_live, still needs a content id in
     * fromIntent.
     */
    public boolean isLiveDestination() {
        return "open_live".equals(destination) || "live_channel".equals(destination);
    }

    public boolean isVodDestination() {
        return "movie_resume".equals(destination)
                || "episode_resume".equals(destination)
                || "movie_detail".equals(destination)
                || "serie_detail".equals(destination);
    }

    public boolean isSupported() {
        // open_my_wave is supported without being a live or VOD destination.
        return isLiveDestination() || isVodDestination() || "open_my_wave".equals(destination);
    }

    /**
     * Every home-surface target needs the cloud session (the same account check that TvHomeSync
     * applies before it publishes or launches a target).
     */
    public boolean requiresCloudSession() {
        return isSupported();
    }

    /**
     * A supported target may switch the active profile and playlist to its own ids.
     */
    public boolean allowsSessionSwitch() {
        return isSupported();
    }

    public Intent toIntent(Context context) {
        // Both conditions must hold; an unsupported target or an account that is not ready falls
        // back to the splash screen with no target extras.
        boolean routeToHomeSurface = isSupported() && TvHomeSync.isAccountReady(context);
        Intent intent = routeToHomeSurface
                ? new Intent(context, TvHomeVodLauncherActivity.class)
                : new Intent(context, SplashActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TOP reuses an existing instance
        // in the task by clearing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (routeToHomeSurface) {
            writeExtras(intent);
        }
        return intent;
    }

    public void writeExtras(Intent intent) {
        intent.putExtra("tv_home_destination", destination);
        intent.putExtra("tv_home_user_id", userId);
        intent.putExtra("tv_home_playlist_id", playlistId);
        intent.putExtra("tv_home_preferred_group_id", preferredGroupId);
        intent.putExtra("tv_home_prefer_favorites_group", preferFavorites);
        intent.putExtra("tv_home_resume_position_ms", resumePositionMs);
        intent.putExtra("tv_home_should_resume", shouldResume);
        // Removing the key stops a stale content id left on a reused intent from being carried
        // along.
        if (contentId != null) intent.putExtra("tv_home_content_id", contentId);
        else intent.removeExtra("tv_home_content_id");
    }

    /**
     * Sets the same fields as the first constructor, with the parameters grouped by type; callers
     * must keep the order, since several parameters share a type.
     */
    public HomeLaunchTarget(long userId, long playlistId, long preferredGroupId,
                            long resumePositionMs, String destination, String contentId,
                            boolean preferFavorites, boolean shouldResume) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.preferredGroupId = preferredGroupId;
        this.resumePositionMs = resumePositionMs;
        this.destination = destination;
        this.contentId = contentId;
        this.preferFavorites = preferFavorites;
        this.shouldResume = shouldResume;
    }
}
