/*
 * Mutable holder for one playback request. It carries channel identity and stream, program
 * details, playback flags and a set of position and time values, all as public fields that callers
 * set directly.
 */
package app.playback;

public final class PlaybackRequest {
    public NavigationTarget category;
    public boolean hasArchive;
    public boolean isLocked;
    public boolean isPlaying;
    public boolean isPaused;
    public long recordedDurationMs;
    public String token;
    public String channelId;
    public String channelName;
    public String streamUrl;
    public String logoUrl;
    public String groupName;
    public PlaybackMode mode;
    public boolean isReplay;
    public boolean isPreview;
    public long startTime;
    public long endTime;
    public int sortIndex;

    public int lastPosition;
    public long bookmarkTime;
    public long retryDelay;
    public long lastUpdated;
    public long createdAt;
    public long resumeTime;
    public long bufferedTime;
    public long seekTarget;
    public long expiresAt;

    public String programTitle;
    public String programDescription;
    public String sourceTag;
    public boolean isFavorite;
    public boolean fromSearch;
    public boolean autoPlay;
    public String note;
    // The request's playlist; null when it is not known.
    public Long playlistId;

    public PlaybackRequest() {
        category = NavigationTarget.EPG_GRID;
        mode = PlaybackMode.LIVE;
        sortIndex = 1;
        // -1 marks these position and time fields as not yet set. startTime, endTime and
        // recordedDurationMs are left at 0.
        lastPosition = -1;
        bookmarkTime = -1L;
        retryDelay = -1L;
        lastUpdated = -1L;
        createdAt = -1L;
        expiresAt = -1L;
        resumeTime = -1L;
        bufferedTime = -1L;
        seekTarget = -1L;
    }

    /**
     * Leaves every field at the Java default: category and mode are null, sortIndex is 0, and the
     * time fields are 0 rather than -1. The argument is not read.
     */
    public PlaybackRequest(int i) {}
}
