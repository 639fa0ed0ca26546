/*
 * Holds the launch options for live, timeshift or recorded playback as final fields and moves them
 * between an Intent and a mutable PlaybackRequest. fromIntent reads extras into a PlaybackRequest,
 * the constructor copies that request field by field, toBuilder copies the values back the other
 * way, and writeToIntent writes the same extra keys that fromIntent reads. The request's field
 * names differ from the ones here. The pairings in fromIntent, the constructor and toBuilder must
 * therefore change together, or a value lands in the wrong field after a round trip.
 */
package app.playback;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Immutable description of how a live-playback session should behave.
 */
public final class PlaybackParams {
    // region Fields
    public final NavigationTarget origin;
    public final PlaybackMode mode;
    public final String programTitle;
    public final String description;
    /**
     * Read with a default of 0 when the extra is absent, while most other long ids and times here
     * default to -1.
     */
    public final long startTime;
    public final long endTime;
    public final String channelLogo;
    public final String videoUrl;
    public final String channelName;
    public final String filmName;
    public final String channelId;
    /**
     * -1 when absent; MediaMetadataHelper.buildMediaId uses it as the stream key only when it is
     * greater than 0.
     */
    public final int actualChannelId;
    public final long actualGroupId;
    public final String currentGroup;
    public final boolean isFromFavorites;
    public final boolean isCustomGroupContext;
    public final long requestedGroupId;
    public final boolean requestedGroupIsCustom;
    public final String epgChannelTvgId;
    public final String epgProgramTitle;
    public final long epgProgramStart;
    public final long epgProgramEnd;
    /**
     * -1 means unset, and MediaMetadataHelper.buildMediaId then falls back to the SessionManager's
     * active user or playlist.
     */
    public final long userId;
    public final long playlistId;
    public final long groupPlaylistId;
    public final boolean useExistingPlayer;
    public final long position;
    public final boolean isReplayLaunch;
    public final boolean isRecordedPlayback;
    public final boolean launchedFromSearch;
    public final boolean returnToEpgOnBack;
    public final boolean openDetailedEpgOnStart;
    /**
     * -1 means unset; writeToIntent leaves the extra out in that case, so reading it back yields
     * -1 again.
     */
    public final long suppressBackDownTime;
    /**
     * 2 marks the surface-switch workaround as active; fromIntent sets 2 only when the boolean
     * extra is true.
     */
    public final int surfaceWorkaround;
    // endregion

    /**
     * Creates a new PlaybackParams object.
     * param request The request.
     */
    public PlaybackParams(@NonNull PlaybackRequest request) {
        // Each field copies exactly one request field, and toBuilder assigns the same pairs in
        // reverse, so new PlaybackParams(p.toBuilder()) matches p field for field.
        origin = request.category;
        mode = request.mode;
        programTitle = request.channelName;
        description = request.channelId;
        startTime = request.startTime;
        endTime = request.endTime;
        channelLogo = request.programTitle;
        videoUrl = request.programDescription;
        channelName = request.streamUrl;
        filmName = request.logoUrl;
        channelId = request.groupName;
        actualChannelId = request.lastPosition;
        actualGroupId = request.bookmarkTime;
        currentGroup = request.note;
        isFromFavorites = request.isPlaying;
        isCustomGroupContext = request.isPaused;
        requestedGroupId = request.retryDelay;
        requestedGroupIsCustom = request.isReplay;
        epgChannelTvgId = request.sourceTag;
        epgProgramTitle = request.token;
        epgProgramStart = request.lastUpdated;
        epgProgramEnd = request.createdAt;
        userId = request.expiresAt;
        playlistId = request.resumeTime;
        groupPlaylistId = request.bufferedTime;
        useExistingPlayer = request.isPreview;
        position = request.recordedDurationMs;
        isReplayLaunch = request.hasArchive;
        isRecordedPlayback = request.isFavorite;
        launchedFromSearch = request.isLocked;
        returnToEpgOnBack = request.autoPlay;
        openDetailedEpgOnStart = request.fromSearch;
        suppressBackDownTime = request.seekTarget;
        surfaceWorkaround = request.sortIndex;
    }

    // region Parsing helpers
    /**
     * Reads the playback parameters from the intent's extras.
     * @param intent Source intent.
     * Returns the resulting PlaybackParams.
     */
    @NonNull
    public static PlaybackParams fromIntent(@Nullable Intent intent) {
        PlaybackRequest request = new PlaybackRequest();
        // A null intent yields whatever defaults a fresh PlaybackRequest carries, rather than the
        // extra defaults used below.
        if (intent == null) {
            return new PlaybackParams(request);
        }

        // Both flags are read first because they choose the mode fallback; they are also stored as
        // hasArchive and isFavorite.
        boolean recordedPlayback = intent.getBooleanExtra("isRecordedPlayback", false);
        boolean replayLaunch = intent.getBooleanExtra("isReplayLaunch", false);

        String originRaw = intent.getStringExtra("livePlaybackOrigin");
        NavigationTarget origin = parseEnum(NavigationTarget.class, originRaw, NavigationTarget.EPG_GRID);
        if (origin != null) {
            request.category = origin;
        }

        String modeRaw = intent.getStringExtra("livePlaybackMode");
        // A valid explicit mode name wins. Otherwise recorded beats replay: both flags true gives
        // RECORDED, only isReplayLaunch gives TIMESHIFT, and neither gives LIVE.
        PlaybackMode mode = parseEnum(
                PlaybackMode.class,
                modeRaw,
                recordedPlayback ? PlaybackMode.RECORDED : (replayLaunch ? PlaybackMode.TIMESHIFT : PlaybackMode.LIVE)
        );
        if (mode != null) {
            request.mode = mode;
        }
        // Extra keys match the PlaybackParams field names, not the request's: "programTitle" is
        // stored in request.channelName, which the constructor copies into programTitle.
        request.channelName = intent.getStringExtra("programTitle");
        request.channelId = intent.getStringExtra("description");
        request.startTime = intent.getLongExtra("startTime", 0L);
        request.endTime = intent.getLongExtra("endTime", 0L);
        request.programTitle = intent.getStringExtra("channelLogo");
        request.programDescription = intent.getStringExtra("videoUrl");
        request.streamUrl = intent.getStringExtra("channelName");
        request.logoUrl = intent.getStringExtra("filmName");
        request.groupName = intent.getStringExtra("channelId");
        // Ids and EPG times default to -1 when the extra is missing, so callers can tell a missing
        // value from an explicit 0.
        request.lastPosition = intent.getIntExtra("actualChannelId", -1);
        request.bookmarkTime = intent.getLongExtra("actualGroupId", -1L);
        request.note = intent.getStringExtra("currentGroup");
        request.isPlaying = intent.getBooleanExtra("isFromFavorites", false);
        request.isPaused = intent.getBooleanExtra("isCustomGroupContext", false);
        request.retryDelay = intent.getLongExtra("requestedGroupId", -1L);
        request.isReplay = intent.getBooleanExtra("requestedGroupIsCustom", false);
        request.sourceTag = intent.getStringExtra("epgChannelTvgId");
        request.token = intent.getStringExtra("epgProgramTitle");
        request.lastUpdated = intent.getLongExtra("epgProgramStart", -1L);
        request.createdAt = intent.getLongExtra("epgProgramEnd", -1L);
        request.expiresAt = intent.getLongExtra("userId", -1L);
        request.resumeTime = intent.getLongExtra("playlistId", -1L);
        request.bufferedTime = intent.getLongExtra("groupPlaylistId", -1L);
        request.isPreview = intent.getBooleanExtra("useExistingPlayer", false);
        request.recordedDurationMs = intent.getLongExtra("position", 0L);
        request.hasArchive = replayLaunch;
        request.isFavorite = recordedPlayback;
        request.isLocked = intent.getBooleanExtra("launchedFromSearch", false);
        request.autoPlay = intent.getBooleanExtra("extraReturnToEpgOnBack", false);
        request.fromSearch = intent.getBooleanExtra("extraOpenDetailedEpgOnStart", false);
        request.seekTarget = intent.getLongExtra("extraSuppressBackDownTime", -1L);
        // A false or missing flag leaves sortIndex at the request's default, so surfaceWorkaround
        // is 2 only when the flag is true.
        boolean workaroundActive = intent.getBooleanExtra("extraSurfaceSwitchWorkaroundActive", false);
        if (workaroundActive) {
            request.sortIndex = 2;
        }

        return new PlaybackParams(request);
    }

    /**
     * Matching uses Enum.valueOf and is exact and case-sensitive; a null, empty or unknown name
     * returns the fallback instead of throwing.
     */
    private static <T extends Enum<T>> T parseEnum(Class<T> type, @Nullable String raw, T fallback) {
        T result = fallback;
        if (!TextUtils.isEmpty(raw)) {
            try {
                result = Enum.valueOf(type, raw);
            } catch (IllegalArgumentException ignored) {
                // unknown name: keep the fallback
            }
        }
        return result;
    }
    // endregion

    // region Utility helpers
    @NonNull
    public final PlaybackRequest toBuilder() {
        // The returned request can be changed and passed to the constructor to build a modified
        // copy; this instance stays as is because its fields are final.
        PlaybackRequest request = new PlaybackRequest(0);
        request.category = origin;
        request.mode = mode;
        request.sortIndex = surfaceWorkaround;
        request.channelName = programTitle;
        request.channelId = description;
        request.startTime = startTime;
        request.endTime = endTime;
        request.programTitle = channelLogo;
        request.programDescription = videoUrl;
        request.streamUrl = channelName;
        request.logoUrl = filmName;
        request.groupName = channelId;
        request.lastPosition = actualChannelId;
        request.bookmarkTime = actualGroupId;
        request.note = currentGroup;
        request.isPlaying = isFromFavorites;
        request.isPaused = isCustomGroupContext;
        request.retryDelay = requestedGroupId;
        request.isReplay = requestedGroupIsCustom;
        request.sourceTag = epgChannelTvgId;
        request.token = epgProgramTitle;
        request.lastUpdated = epgProgramStart;
        request.createdAt = epgProgramEnd;
        request.expiresAt = userId;
        request.resumeTime = playlistId;
        request.bufferedTime = groupPlaylistId;
        request.isPreview = useExistingPlayer;
        request.recordedDurationMs = position;
        request.hasArchive = isReplayLaunch;
        request.isFavorite = isRecordedPlayback;
        request.isLocked = launchedFromSearch;
        request.autoPlay = returnToEpgOnBack;
        request.fromSearch = openDetailedEpgOnStart;
        request.seekTarget = suppressBackDownTime;
        return request;
    }

    /**
     * False for both a null URL and an empty one.
     */
    public final boolean hasVideoUrl() {
        return !TextUtils.isEmpty(videoUrl);
    }
    // endregion

    // region Intent serialization
    /**
     * Writes these parameters into the intent's extras.
     * @param intent Target intent.
     */
    public final void writeToIntent(@NonNull Intent intent) {
        // Enums are written by name so that fromIntent can parse them back with parseEnum.
        intent.putExtra("livePlaybackOrigin", origin.name());
        intent.putExtra("livePlaybackMode", mode.name());
        // Null strings are skipped, so getStringExtra returns null for them again on the next
        // fromIntent.
        putStringExtra(intent, "programTitle", programTitle);
        putStringExtra(intent, "description", description);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        putStringExtra(intent, "channelLogo", channelLogo);
        putStringExtra(intent, "videoUrl", videoUrl);
        putStringExtra(intent, "channelName", channelName);
        putStringExtra(intent, "filmName", filmName);
        putStringExtra(intent, "channelId", channelId);
        intent.putExtra("actualChannelId", actualChannelId);
        intent.putExtra("actualGroupId", actualGroupId);
        putStringExtra(intent, "currentGroup", currentGroup);
        intent.putExtra("isFromFavorites", isFromFavorites);
        intent.putExtra("isCustomGroupContext", isCustomGroupContext);
        intent.putExtra("requestedGroupId", requestedGroupId);
        intent.putExtra("requestedGroupIsCustom", requestedGroupIsCustom);
        putStringExtra(intent, "epgChannelTvgId", epgChannelTvgId);
        putStringExtra(intent, "epgProgramTitle", epgProgramTitle);
        intent.putExtra("epgProgramStart", epgProgramStart);
        intent.putExtra("epgProgramEnd", epgProgramEnd);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        intent.putExtra("groupPlaylistId", groupPlaylistId);
        intent.putExtra("useExistingPlayer", useExistingPlayer);
        intent.putExtra("position", position);
        intent.putExtra("isReplayLaunch", isReplayLaunch);
        intent.putExtra("isRecordedPlayback", isRecordedPlayback);
        intent.putExtra("launchedFromSearch", launchedFromSearch);
        // These extras are written only when they differ from fromIntent's defaults (false, false,
        // -1, not active), which keeps a write-then-read round trip exact.
        if (openDetailedEpgOnStart) {
            intent.putExtra("extraOpenDetailedEpgOnStart", true);
        }
        if (returnToEpgOnBack) {
            intent.putExtra("extraReturnToEpgOnBack", true);
        }
        if (suppressBackDownTime != -1L) {
            intent.putExtra("extraSuppressBackDownTime", suppressBackDownTime);
        }
        // Only the value 2 is written; any other value reads back as the new request's sortIndex
        // default.
        if (surfaceWorkaround == 2) {
            intent.putExtra("extraSurfaceSwitchWorkaroundActive", true);
        }
    }

    /**
     * Skips only null; an empty string is still written.
     */
    public static void putStringExtra(@NonNull Intent intent, @NonNull String key, @Nullable String value) {
        if (value != null) {
            intent.putExtra(key, value);
        }
    }
    // endregion
}
