/*
 * Builds the playback request for a channel opened from global search and returns it wrapped in a
 * ProviderHolder. call() first settles the programme entry, reading a one-channel EPG summary when
 * none was passed. It then resolves the stream URL, the channel's group (remapped by name into the
 * channel's playlist) and an optional 1-based channel number. When the programme has already ended
 * and the channel is visible, it tries to build a catchup URL from cached or URL-borne
 * credentials, and otherwise plays the live URL. The EPG load, group queries, numbering and
 * credential parsing catch exceptions and fall back to a default.
 */
package app.epg3;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import app.common.media.MediaUtils;
import app.core.CatchupSource;
import app.core.CatchupUrls;
import app.core.ActivationResult;
import app.core.Clocks;
import app.core.EpgTimezone;
import app.core.PlaylistAuthCache;
import app.core.StringUtils;
import app.playback.NavigationTarget;
import app.playback.PlaybackMode;
import app.playback.PlaybackParams;
import app.playback.PlaybackRequest;
import app.playback.TimedTag;
import app.playback.TimedValue;
import archive.CatchupRequest;
import links.PageCallback;
import stalker.StalkerUtils;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Inputs are fixed at construction and call() keeps no other state, so running it again repeats
 * every lookup.
 */
public final class EpgInfoLoader implements Callable {
    /**
     * Supplies the activity whose application context backs the database, preference and string
     * lookups.
     */
    public final SearchResultAdapter source;
    /**
     * Channel to play; its id, sourceId, playlistId and lastSeen drive the EPG key and the
     * playlist, category and group lookups.
     */
    public final ChaineTVEntity channel;
    /**
     * Programme chosen by the caller; may be null, in which case call() looks one up for the
     * channel.
     */
    public final EPGEntity epgEntry;
    /**
     * Used as the category id when channel.playlistId is not positive.
     */
    public final long fallbackGroupId;
    /**
     * Used as the playlist id when channel.sourceId is not positive.
     */
    public final long fallbackPlaylistId;

    public EpgInfoLoader(SearchResultAdapter source, ChaineTVEntity channel, EPGEntity epgEntry, long fallbackGroupId, long fallbackPlaylistId) {
        this.source = source;
        this.channel = channel;
        this.epgEntry = epgEntry;
        this.fallbackGroupId = fallbackGroupId;
        this.fallbackPlaylistId = fallbackPlaylistId;
    }

    /**
     * Returns a ProviderHolder whose PlaybackParams is null when no stream URL resolves for the
     * channel.
     */
    @Override
    public final Object call() {
        Context applicationContext = this.source.activity.getApplicationContext();
        ChaineTVEntity channel = this.channel;
        long epgPlaylistId = channel.sourceId;
        // A non-positive source id is treated as unknown and the caller's playlist id is used
        // instead, e.g. sourceId 0 with fallback 7 gives 7.
        if (epgPlaylistId <= 0L) {
            epgPlaylistId = this.fallbackPlaylistId;
        }
        EPGEntity epg = this.epgEntry;
        if (epg == null) {
            // A lookup only happens when both the playlist id and the stream id are positive,
            // since together they form the ChannelProgramKey.
            if (epgPlaylistId > 0L && channel.id > 0) {
                try {
                    Context loaderContext = applicationContext.getApplicationContext();
                    List channels = Collections.singletonList(channel);
                    ChannelEpgRepository epgLoader = ChannelEpgRepository.INSTANCE;
                    java.time.Clock clock = Clocks.DEFAULT;
                    // The summary is read for this single channel at the current time, and its
                    // programs map is keyed by playlist id and stream id.
                    Map programs = ChannelEpgRepository.loadEpgSummaryBlocking(System.currentTimeMillis(), loaderContext, channels).programs;
                    int streamId = channel.id;
                    epg = (EPGEntity) programs.get(new ChannelProgramKey(epgPlaylistId, streamId));
                    // An entry with its favorite flag set is discarded, as is a missing one, so
                    // the request is then built without programme data.
                    if (epg == null || epg.favorite) {
                        epg = null;
                    }
                } catch (Exception e) {
                    // A load failure leaves the request without programme data instead of failing
                    // the call.
                    epg = null;
                }
            } else {
                epg = null;
            }
        }
        // The category id is channel.playlistId, or fallbackGroupId when that is not positive.
        long categoryId = channel.playlistId;
        if (categoryId <= 0L) {
            categoryId = this.fallbackGroupId;
        }
        Context context = applicationContext.getApplicationContext();
        long channelCategoryId = channel.playlistId;
        if (channelCategoryId > 0L) {
            categoryId = channelCategoryId;
        }
        // Playlist used for the stream, group, numbering and catchup lookups: sourceId when
        // positive, else the value chosen for the EPG lookup.
        long playlistId = channel.sourceId;
        if (playlistId <= 0L) {
            playlistId = epgPlaylistId;
        }
        String streamUrl = PlaylistAuthCache.resolveChannelUrl(context, channel);
        PlaybackParams playbackParams;
        // An empty or null URL skips everything below, and the holder wraps null.
        if (TextUtils.isEmpty(streamUrl)) {
            playbackParams = null;
        } else {
            AppDatabase database = AppDatabase.getInstance(context);
            // The group id is read from channel.lastSeen; null maps to -1, which, like 0, skips
            // the group lookup.
            Long channelGroupId = channel.lastSeen;
            long groupId;
            if (channelGroupId != null) {
                groupId = channelGroupId;
            } else {
                groupId = -1L;
            }
            TimedValue groupInfo;
            // With no group, groupInfo carries no name and id -1, together with the channel's
            // playlist.
            if (groupId <= 0L) {
                groupInfo = new TimedValue(false, null, -1L, playlistId);
            } else {
                GroupEntity group;
                try {
                    group = database.groupDao().getGroupById(groupId);
                } catch (Exception e) {
                    group = null;
                }
                if (group != null) {
                    // A group from another playlist is matched by name in the channel's playlist
                    try {
                        // A group with playlist id -1 is kept as it is. For example, a group named
                        // News in playlist 3, seen for a channel in playlist 7, becomes the News
                        // group of playlist 7, or no group if none matches.
                        if (group.getPlaylistId() != -1L && group.getPlaylistId() != playlistId) {
                            // The custom name wins over the original name, as in the final label
                            // below.
                            String groupName = group.getCustomName();
                            if (TextUtils.isEmpty(groupName)) {
                                groupName = group.getOriginalName();
                            }
                            GroupEntity match;
                            if (!TextUtils.isEmpty(groupName)) {
                                try {
                                    match = database.groupDao().findGroupByName(playlistId, groupName);
                                } catch (Exception e) {
                                    match = null;
                                }
                            } else {
                                match = null;
                            }
                            group = match;
                            if (match != null) {
                                groupId = match.getId();
                            } else {
                                groupId = -1L;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // After a failed remap, groupId is -1 here.
                if (group == null) {
                    groupInfo = new TimedValue(false, null, groupId, playlistId);
                } else {
                    // A group not tied to any playlist (-1) is reported under the channel's
                    // playlist.
                    long groupPlaylistId = group.getPlaylistId() != -1L ? group.getPlaylistId() : playlistId;
                    long id = group.getId();
                    String customName = group.getCustomName();
                    String groupName = TextUtils.isEmpty(customName) ? group.getOriginalName() : customName;
                    boolean custom = group.isCustom();
                    groupInfo = new TimedValue(custom, groupName, id, groupPlaylistId);
                }
            }
            String channelName = channel.getDisplayName();
            if (TextUtils.isEmpty(channelName)) {
                // A channel without a display name gets the localized unknown-channel string.
                channelName = context.getString(R.string.text_chaine_inconnue);
            }
            boolean showNumbers = true;
            // Numbering defaults to on, both when the preference is unset and when reading it
            // throws.
            try {
                showNumbers = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                        .getBoolean("epg_show_channel_numbers", true);
            } catch (Exception e) {
            }
            // updatedAt is used below as the group id for the channel queries and the request, and
            // pinned decides whether the group is treated as custom.
            long groupInfoId = groupInfo.updatedAt;
            boolean customGroup = groupInfo.pinned;
            if (showNumbers) {
                int channelNumber = -1;
                // Numbering needs a known category and playlist; -1 in either leaves the name
                // unnumbered.
                if (categoryId != -1L && playlistId != -1L) {
                    try {
                        ArrayList channels;
                        // A custom group lists its own channels, another positive group id uses
                        // findSince with category and playlist, and anything else lists the whole
                        // category in this playlist.
                        if (customGroup && groupInfoId > 0L) {
                            channels = database.chaineTVDao().getCustomGroupChannels(categoryId, groupInfoId);
                        } else if (groupInfoId > 0L) {
                            ChaineTVDao dao = database.chaineTVDao();
                            long daoGroupId = groupInfo.updatedAt;
                            channels = dao.findSince(categoryId, playlistId, daoGroupId);
                        } else {
                            channels = database.chaineTVDao().getCategoryChannels(categoryId, playlistId);
                        }
                        int size = channels.size();
                        int position = 0;
                        // The number is the 1-based position among non-null, non-hidden entries,
                        // matched on both stream id and source id. With entries A, hidden B and
                        // then the channel, it is 2; with no match it stays -1.
                        for (int index = 0; index < size; index++) {
                            ChaineTVEntity entry = (ChaineTVEntity) channels.get(index);
                            if (entry == null || entry.hidden) {
                                continue;
                            }
                            position++;
                            if (entry.id == channel.id && entry.sourceId == playlistId) {
                                channelNumber = position;
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Only a found position changes the name, through a formatted string resource that
                // takes the number and the name.
                if (channelNumber > 0) {
                    channelName = context.getString(R.string.epg_channel_numbered_name, Integer.valueOf(channelNumber), channelName);
                }
            }
            String title;
            // A missing title or description becomes an empty string, so neither goes into the
            // request as null.
            if (epg == null || (title = epg.programName) == null) {
                title = "";
            }
            String description;
            if (epg == null || (description = epg.description) == null) {
                description = "";
            }
            // Both times are parsed from the entry's strings and are only used below when
            // positive.
            long startTime = MediaUtils.parseTimestamp(epg != null ? epg.startTime : null);
            long endTime = MediaUtils.parseTimestamp(epg != null ? epg.endTime : null);
            long offsetMillis = EpgTimezone.getOffsetMillis(context);
            // Times on an entry flagged hidden (offset applied) already include the EPG offset, so it is
            // taken out here. With a one-hour offset, a stored start of 3,600,000 ms becomes 0.
            if (epg != null && epg.hidden) {
                if (startTime > 0L) {
                    startTime -= offsetMillis;
                }
                if (endTime > 0L) {
                    endTime -= offsetMillis;
                }
            }
            // The channel's own logo wins; the entry's extra value is used only when the channel
            // has none.
            String logoUrl = !TextUtils.isEmpty(channel.logoUrl) ? channel.logoUrl : epg != null ? epg.extra : null;
            PageCallback pageCallback;
            // Without programme data, playback is live on the resolved stream URL.
            if (epg == null) {
                pageCallback = new PageCallback(streamUrl, false);
            } else if (channel.isVisible() && startTime > 0L && endTime > startTime
                    && EpgTimezone.getOffsetMillis(context) + endTime <= System.currentTimeMillis()) {
                // Reaching here needs a visible channel and a valid window that has ended once the
                // EPG offset is added back. With a one-hour offset and an end of 1,000 ms, it
                // qualifies when the clock reaches 3,601,000 ms.
                String catchupUrl;
                // For URLs that StalkerUtils recognises, the archive window is applied to the URL
                // itself, and any failure leaves no catchup URL.
                if (StalkerUtils.isStalkerUrl(streamUrl)) {
                    try {
                        catchupUrl = StalkerUtils.withArchiveWindow(startTime, endTime, streamUrl);
                    } catch (Exception e) {
                        catchupUrl = null;
                    }
                } else {
                    TimedTag timeRange = null;
                    if (startTime > 0L && endTime > startTime) {
                        try {
                            // The user's catchup offset shifts both ends equally, so the duration
                            // is end minus start, floored to whole minutes and raised to at least
                            // 1. A 90,000 ms programme and a 30,000 ms one both give 1 minute.
                            long shiftMillis = StringUtils.getCatchupOffsetMinutes(context) * 60000L;
                            long shiftedStart = startTime + shiftMillis;
                            long durationMillis = endTime + shiftMillis - shiftedStart;
                            long minutes = durationMillis / 60000L;
                            long durationMinutes = minutes <= 0L ? 1L : minutes;
                            // The shifted start is formatted in UTC; 0 ms gives 1970-01-01:00-00.
                            String formattedStart = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withZone(ZoneOffset.UTC)
                                    .format(Instant.ofEpochMilli(shiftedStart));
                            timeRange = new TimedTag(formattedStart, durationMinutes);
                        } catch (Exception e) {
                            timeRange = null;
                        }
                    }
                    if (timeRange != null) {
                        int streamId = channel.id;
                        CatchupRequest catchupRequest;
                        // Catchup needs a positive stream id, which is sent as text.
                        if (streamId > 0) {
                            ActivationResult archiveInfo = PlaylistAuthCache.getOrLoad(context, playlistId);
                            // Cached credentials are used only when server, user and password are
                            // all non-empty; the request then takes its playlist id from the cache
                            // entry.
                            if (archiveInfo != null && !TextUtils.isEmpty(archiveInfo.serverUrl)
                                    && !TextUtils.isEmpty(archiveInfo.username)
                                    && !TextUtils.isEmpty(archiveInfo.password)) {
                                catchupRequest = new CatchupRequest(archiveInfo.playlistId, archiveInfo.serverUrl,
                                        archiveInfo.username, archiveInfo.password, String.valueOf(streamId),
                                        timeRange.tag, timeRange.time);
                            } else {
                                // scheduleLoad is called for this playlist, and this call carries
                                // on without the cache.
                                PlaylistAuthCache.scheduleLoad(context, playlistId);
                                // Fall back to the credentials carried by the stream URL itself
                                TextTriple credentials = null;
                                if (!TextUtils.isEmpty(streamUrl)) {
                                    try {
                                        Uri uri = Uri.parse(streamUrl);
                                        String scheme = uri.getScheme();
                                        String authority = uri.getAuthority();
                                        // A URL without a scheme or authority yields no
                                        // credentials.
                                        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(authority)) {
                                            String username = uri.getQueryParameter("username");
                                            String password = uri.getQueryParameter("password");
                                            // Query parameters take priority; the path is searched
                                            // only when either one is missing.
                                            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                                                List<String> pathSegments = uri.getPathSegments();
                                                if (pathSegments != null) {
                                                    // The loop stops two short of the end so that both
                                                    // following segments exist. For /live/u/p/1.ts the
                                                    // segments are live, u, p and 1.ts, giving user u
                                                    // and password p.
                                                    for (int index = 0; index < pathSegments.size() - 2; index++) {
                                                        String segment = pathSegments.get(index);
                                                        if ("live".equalsIgnoreCase(segment)
                                                                || "stream".equalsIgnoreCase(segment)) {
                                                            username = pathSegments.get(index + 1);
                                                            password = pathSegments.get(index + 2);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                                                credentials = new TextTriple(scheme + "://" + authority, username, password);
                                            }
                                        }
                                    } catch (Exception e) {
                                        credentials = null;
                                    }
                                }
                                if (credentials != null) {
                                    // Credentials taken from the URL are paired with the local
                                    // playlist id.
                                    catchupRequest = new CatchupRequest(playlistId, credentials.first, credentials.second,
                                            credentials.third, String.valueOf(streamId), timeRange.tag,
                                            timeRange.time);
                                } else {
                                    catchupRequest = null;
                                }
                            }
                        } else {
                            catchupRequest = null;
                        }
                        if (catchupRequest != null) {
                            // Only the first built source is used, and an empty list means no
                            // catchup.
                            ArrayList sources = CatchupUrls.buildCatchupUrls(context, catchupRequest);
                            if (!sources.isEmpty()) {
                                catchupUrl = ((CatchupSource) sources.get(0)).url;
                            } else {
                                catchupUrl = null;
                            }
                        } else {
                            catchupUrl = null;
                        }
                    } else {
                        catchupUrl = null;
                    }
                }
                // An empty catchup URL from any branch falls back to live playback.
                if (!TextUtils.isEmpty(catchupUrl)) {
                    pageCallback = new PageCallback(catchupUrl, true);
                } else {
                    pageCallback = new PageCallback(streamUrl, false);
                }
            } else {
                pageCallback = new PageCallback(streamUrl, false);
            }
            // Live times get the EPG offset added, while catchup times keep the unshifted window
            // that built the URL. For an entry with the hidden flag this restores the stored
            // value; for other entries it moves the value by the offset.
            boolean timeshift = pageCallback.timeshift;
            if (startTime > 0L && !timeshift) {
                startTime += offsetMillis;
            }
            if (endTime > 0L && !timeshift) {
                endTime += offsetMillis;
            }
            // Values land in these fields as named: the title in channelName, token and, when
            // non-empty, logoUrl; the description in channelId; the chosen play URL in
            // programDescription; the channel name in streamUrl; and the logo in programTitle.
            PlaybackRequest playbackRequest = new PlaybackRequest();
            playbackRequest.category = NavigationTarget.GLOBAL_SEARCH;
            playbackRequest.mode = timeshift ? PlaybackMode.TIMESHIFT : PlaybackMode.LIVE;
            playbackRequest.channelName = title;
            playbackRequest.channelId = description;
            playbackRequest.startTime = startTime;
            playbackRequest.endTime = endTime;
            String channelLabel = StringUtils.getChannelLabel(context, channel);
            playbackRequest.sourceTag = channelLabel == null ? "" : channelLabel;
            playbackRequest.programDescription = pageCallback.url;
            playbackRequest.streamUrl = channelName;
            playbackRequest.logoUrl = !TextUtils.isEmpty(title) ? title : channelName;
            int streamId = channel.id;
            // With a known playlist, the stream id, "_" and the playlist id are passed to join,
            // e.g. 42 and 7; otherwise the stream id alone is used.
            playbackRequest.groupName = playlistId > 0L
                    ? androidx.media3.exoplayer.analytics.ConcatAndHash.join(streamId, "_", playlistId)
                    : String.valueOf(streamId);
            playbackRequest.lastPosition = channel.id;
            // The group id goes into bookmarkTime, and into retryDelay only for a custom group
            // (otherwise -1); isPaused and isReplay both follow the custom flag.
            long requestGroupId = playbackRequest.bookmarkTime = groupInfoId;
            playbackRequest.note = (String) groupInfo.value;
            playbackRequest.isPlaying = false;
            playbackRequest.isPaused = customGroup;
            playbackRequest.retryDelay = !customGroup ? -1L : requestGroupId;
            playbackRequest.isReplay = customGroup;
            playbackRequest.programTitle = logoUrl;
            playbackRequest.token = title;
            playbackRequest.lastUpdated = startTime;
            playbackRequest.createdAt = endTime;
            playbackRequest.hasArchive = timeshift;
            playbackRequest.isFavorite = false;
            playbackRequest.isLocked = true;
            playbackRequest.autoPlay = true;
            playbackRequest.isPreview = false;
            // Category id, playlist id and the group's expiresAt value complete the request.
            playbackRequest.expiresAt = categoryId;
            playbackRequest.resumeTime = playlistId;
            playbackRequest.bufferedTime = groupInfo.expiresAt;
            playbackParams = new PlaybackParams(playbackRequest);
        }
        // A null params value is still wrapped, so the caller always receives a holder.
        return new ProviderHolder(playbackParams);
    }
}
