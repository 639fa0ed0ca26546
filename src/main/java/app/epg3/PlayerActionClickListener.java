/*
 * Dispatches a click on the video player screen to one of several player actions, chosen by an
 * integer code fixed at construction. Every branch works through the owning VideoPlayerActivity,
 * reading its fields or calling its methods. Most codes close the player menu and open another
 * panel. One code cycles playback speed, one restarts playback from the start, and any unlisted
 * code opens a premium gate for autoplay. Code 11 builds a tabbed technical-info dialog from the
 * live ExoPlayer formats, per-film cached stream details in SharedPreferences, display
 * capabilities and player settings, and fills each row with a value or a not-available text.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import app.callbacks2.DialogDismissListener;
import app.dao.PlaybackWatcher;
import app.privavia.sync.AutoSeekListener;
import app.player.AudioFormats;
import app.sync3.PlaylistLinkStore;
import app.ui.ActionQueueHolder;
import ui.DialogUtils;
import app.ui2.KeyListener;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;
import androidx.appcompat.app.AlertDialog;
import app.core.PlayerSettings;
import app.core.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds no state beyond its two final fields, so one instance per button and code gives the same
 * result on every click; every branch dereferences the activity it was built with.
 */
public final class PlayerActionClickListener implements View.OnClickListener {

    // Selects which player action this listener performs.
    public final int action;

    /**
     * Owning player screen; every branch, including the default one, reads its fields or calls its
     * methods, so it is expected to be non-null.
     */
    public final VideoPlayerActivity activity;

    /**
     * Stores the code and activity without checking either; an unlisted code is not rejected here
     * but falls to the premium-gate branch when clicked.
     */
    public PlayerActionClickListener(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each case returns right after its work, so exactly one action runs per click; codes 8 to
        // 10 open their panel without hiding the menu, unlike codes 5 to 7.
        switch (this.action) {
            case 0:
                this.activity.hidePlayerMenu();
                this.activity.showAudioOptions();
                return;
            case 1:
                this.activity.hidePlayerMenu();
                this.activity.showSubtitleOptions(0);
                return;
            case 2:
                // Advances the speed index and wraps it with modulo over the option count; with
                // four options, index 3 becomes (3 + 1) % 4 = 0, back to the first speed.
                activity.setSpeedIndex((activity.speedIndex + 1) % activity.speedOptions.length);
                // The label is looked up in the menu view and may be absent there, hence the null
                // check before writing the new speed text.
                TextView speedLabelView = (TextView) activity.menuView.findViewById(R.id.tvSpeedLabel);
                if (speedLabelView != null) {
                    speedLabelView.setText(activity.speedLabel());
                }
                this.activity.hidePlayerMenu();
                return;
            case 3:
                // Opens the audio passthrough settings section before hiding the menu, the reverse
                // of the order used by the other panel actions.
                this.activity.showSettingsSection(R.id.container_audio_passthrough);
                this.activity.hidePlayerMenu();
                return;
            case 4:
                this.activity.hidePlayerMenu();
                return;
            case 5:
                this.activity.hidePlayerMenu();
                this.activity.showTrackOptions(2);
                return;
            case 6:
                this.activity.hidePlayerMenu();
                this.activity.showDisplayOptions();
                return;
            case 7:
                this.activity.hidePlayerMenu();
                this.activity.showEpisodeList();
                return;
            case 8:
                this.activity.showInfoOverlay();
                return;
            case 9:
                this.activity.showDisplayOptions();
                return;
            case 10:
                this.activity.showTrackOptions(2);
                return;
            case 11:
                // A finishing activity gets no dialog; the menu is still hidden so the screen is
                // not left with it open.
                if (activity.isFinishing()) {
                    this.activity.hidePlayerMenu();
                    return;
                }
                // Inflated without a parent; the later tab, button and URL-row uses check their
                // views for null before touching them.
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_film_technical_info, (ViewGroup) null);
                TextView titleView = (TextView) dialogView.findViewById(R.id.textFilmTitle);
                TextView videoCodecView = (TextView) dialogView.findViewById(R.id.textVideoCodecValue);
                TextView videoResolutionView = (TextView) dialogView.findViewById(R.id.textVideoResolutionValue);
                TextView videoBitrateView = (TextView) dialogView.findViewById(R.id.textVideoBitrateValue);
                TextView audioCodecView = (TextView) dialogView.findViewById(R.id.textAudioCodecValue);
                TextView audioChannelsView = (TextView) dialogView.findViewById(R.id.textAudioChannelsValue);
                TextView audioSampleRateView = (TextView) dialogView.findViewById(R.id.textAudioSampleRateValue);
                TextView audioBitrateView = (TextView) dialogView.findViewById(R.id.textAudioBitrateValue);
                TextView audioOffsetView = (TextView) dialogView.findViewById(R.id.textAudioOffsetValue);
                TextView passthroughView = (TextView) dialogView.findViewById(R.id.textPassthroughValue);
                TextView streamFormatView = (TextView) dialogView.findViewById(R.id.textStreamFormatValue);
                TextView videoUrlView = (TextView) dialogView.findViewById(R.id.textVideoUrlValue);
                View videoUrlRow = dialogView.findViewById(R.id.rowVideoUrl);
                TextView summaryVideoCodecView = (TextView) dialogView.findViewById(R.id.textFilmSummaryVideoCodecValue);
                TextView summaryResolutionView = (TextView) dialogView.findViewById(R.id.textFilmSummaryResolutionValue);
                TextView summaryFpsView = (TextView) dialogView.findViewById(R.id.textFilmSummaryFpsValue);
                TextView summaryAudioCodecView = (TextView) dialogView.findViewById(R.id.textFilmSummaryAudioCodecValue);
                TextView summaryChannelsView = (TextView) dialogView.findViewById(R.id.textFilmSummaryChannelsValue);
                TextView summaryPassthroughView = (TextView) dialogView.findViewById(R.id.textFilmSummaryPassthroughValue);
                TextView summaryStreamFormatView = (TextView) dialogView.findViewById(R.id.textFilmSummaryStreamFormatValue);
                Button button = (Button) dialogView.findViewById(R.id.btn_close_film_technical);
                // Passes the four tab ids and the four page ids in matching order, summary first,
                // then video, audio and playback.
                androidx.recyclerview.widget.KindStateHolder tabs = androidx.recyclerview.widget.KindStateHolder.bindTabs(dialogView, R.id.film_technical_tabs_scroll, new int[]{R.id.tab_film_technical_summary, R.id.tab_film_technical_video, R.id.tab_film_technical_audio, R.id.tab_film_technical_playback}, new int[]{R.id.page_film_technical_summary, R.id.page_film_technical_video, R.id.page_film_technical_audio, R.id.page_film_technical_playback});
                if (tabs != null) {
                    // Hands the close button to the tab holder, gives it a key listener built on
                    // that holder, then shows the selected tab; none of this runs when binding
                    // returns null.
                    tabs.b = button;
                    if (button != null) {
                        button.setOnKeyListener(new ActionQueueHolder(tabs, 13));
                    }
                    tabs.showSelectedTab();
                }
                // Takes the first positive value from the current episode's playlistId, then the
                // film's endTime, then the activity's playlistId; e.g. no episode, a film with
                // endTime 0 and activity playlistId 42 gives 42.
                long current_local_ms = 0;
                EpisodeEntity episodeEntity = activity.currentEpisode;
                if (episodeEntity != null && episodeEntity.playlistId != null && episodeEntity.playlistId.longValue() > 0) {
                    current_local_ms = activity.currentEpisode.playlistId.longValue();
                } else {
                    FilmEntity filmEntity = activity.film;
                    if (filmEntity != null && filmEntity.endTime > 0) {
                        current_local_ms = filmEntity.endTime;
                    } else {
                        long playlistId = activity.playlistId;
                        if (playlistId > 0) {
                            current_local_ms = playlistId;
                        }
                    }
                }
                // Non-zero only when the linked playlist is owner-only; the video URL is then hidden.
                if (current_local_ms <= 0 || !new PlaylistLinkStore(activity, 0).isOwnerOnly(current_local_ms)) {
                    current_local_ms = 0;
                }
                // The URL row is hidden only in the owner-only case; the URL text itself is filled
                // further down only when the value is 0.
                if (videoUrlRow != null) {
                    videoUrlRow.setVisibility(current_local_ms != 0 ? View.GONE : View.VISIBLE);
                }
                FilmEntity currentFilm = activity.film;
                // The title falls back from the film's title to the on-screen name view, then to
                // an empty string, and any empty result to the dialog's default title resource.
                String title = currentFilm != null ? currentFilm.title : activity.filmNameView != null ? activity.filmNameView.getText().toString() : "";
                if (TextUtils.isEmpty(title)) {
                    title = activity.getString(R.string.dialog_film_technical_info_title);
                }
                if (titleView != null) {
                    titleView.setText(title);
                }
                // Both reads use the same player field; a null player leaves both formats null, so
                // every later value comes from the per-film caches or shows as not available.
                ExoPlayer videoPlayer = activity.player;
                Format videoFormat = videoPlayer != null ? videoPlayer.getVideoFormat() : null;
                ExoPlayer audioPlayer = activity.player;
                // The audio format is passed with the current tracks through resolveAtmosFormat,
                // and all audio rows below read this resolved format rather than the raw one.
                Format atmosFormat = audioPlayer == null ? null : AudioFormats.resolveAtmosFormat(audioPlayer.getAudioFormat(), activity.player.getCurrentTracks());
                int videoFilmId = activity.filmId;
                // Caches are opened only for a positive film id; with id 0 both are null and every
                // cache fallback below is skipped.
                SharedPreferences videoCache = videoFilmId > 0 ? activity.getVideoCachePrefs(videoFilmId) : null;
                int audioFilmId = activity.filmId;
                SharedPreferences audioCache = audioFilmId > 0 ? activity.getAudioCache(audioFilmId) : null;
                // The codec prefers the format's codecs, then its sample MIME type, then the
                // cached codec_name; this single value is reused later in the summary tab.
                String videoCodec = videoFormat != null ? (!TextUtils.isEmpty(videoFormat.codecs) ? videoFormat.codecs : !TextUtils.isEmpty(videoFormat.sampleMimeType) ? videoFormat.sampleMimeType : null) : null;
                if (TextUtils.isEmpty(videoCodec) && videoCache != null) {
                    videoCodec = videoCache.getString("codec_name", "");
                }
                StringBuilder sb = new StringBuilder();
                sb.append(!TextUtils.isEmpty(videoCodec) ? videoCodec : activity.getString(R.string.text_na_uppercase));
                // The HDR, frame rate and color lines come only from a live video format; a codec
                // taken from the cache gets none of them.
                if (videoFormat != null) {
                    String hdrLabel = VideoPlayerActivity.hdrLabel(videoFormat);
                    if (!TextUtils.isEmpty(hdrLabel)) {
                        sb.append("\n");
                        sb.append(activity.getString(R.string.tech_hdr_label, hdrLabel));
                    }
                    // Format.NO_VALUE is -1, so the first test excludes an unknown rate and the
                    // second any zero or negative rate.
                    if (videoFormat.frameRate != -1.0f && videoFormat.frameRate > 0.0f) {
                        sb.append("\n");
                        sb.append(activity.getString(R.string.tech_frame_rate_label, Float.valueOf(videoFormat.frameRate)));
                    }
                    if (videoFormat.colorInfo != null) {
                        sb.append("\n");
                        sb.append(activity.getString(R.string.tech_color_info_label, String.valueOf(videoFormat.colorInfo)));
                    }
                }
                String refreshRate = "";
                // The refresh rate is read from the default display's current mode; any exception
                // leaves it empty and the line is skipped. Locale.US keeps a dot decimal, e.g.
                // 59.94 or 60.00.
                try {
                    WindowManager windowManager = activity.getWindowManager();
                    Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
                    if (display != null) {
                        float rate = display.getMode() != null ? display.getMode().getRefreshRate() : 0.0f;
                        if (rate > 0.0f) {
                            refreshRate = String.format(Locale.US, "%.2f", Float.valueOf(rate));
                        }
                    }
                } catch (Exception ignored) {
                }
                if (!TextUtils.isEmpty(refreshRate)) {
                    sb.append("\n");
                    sb.append(activity.getString(R.string.tech_applied_frame_rate_label, refreshRate));
                }
                // Starts as unknown, which also stays when no window manager or display is found
                // or an exception is thrown; a null or empty list of supported HDR types gives
                // none.
                String deviceHdr = "unknown";
                try {
                    WindowManager windowManager = activity.getWindowManager();
                    Display display;
                    if (windowManager != null && (display = windowManager.getDefaultDisplay()) != null) {
                        Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
                        if (hdrCapabilities == null || hdrCapabilities.getSupportedHdrTypes() == null || hdrCapabilities.getSupportedHdrTypes().length == 0) {
                            deviceHdr = "none";
                        } else {
                            ArrayList hdrTypes = new ArrayList();
                            // Each supported type is named in array order, with unlisted types
                            // shown as HDR(n); e.g. types 2 and 3 give "HDR10, HLG", and a type 9
                            // adds "HDR(9)".
                            for (int hdrType : hdrCapabilities.getSupportedHdrTypes()) {
                                if (hdrType == 1) {
                                    hdrTypes.add("Dolby Vision");
                                } else if (hdrType == 2) {
                                    hdrTypes.add("HDR10");
                                } else if (hdrType == 3) {
                                    hdrTypes.add("HLG");
                                } else if (hdrType != 4) {
                                    hdrTypes.add("HDR(" + hdrType + ")");
                                } else {
                                    hdrTypes.add("HDR10+");
                                }
                            }
                            deviceHdr = TextUtils.join(", ", hdrTypes);
                        }
                    }
                } catch (Exception ignored) {
                    deviceHdr = "unknown";
                }
                // Unlike the lines above, the device HDR line is always appended, even when there
                // is no video format.
                sb.append("\n");
                sb.append(activity.getString(R.string.tech_device_hdr_label, deviceHdr));
                activity.setTextOrNa(videoCodecView, sb.toString());
                // Width and height each fall back to the cached strings, parsed by parseIntSafe,
                // when the format is missing or reports NO_VALUE.
                int width = videoFormat == null ? -1 : videoFormat.width;
                if (width == -1) {
                    width = VideoPlayerActivity.parseIntSafe(videoCache == null ? null : videoCache.getString("width", ""));
                }
                int height = videoFormat == null ? -1 : videoFormat.height;
                if (height == -1) {
                    height = VideoPlayerActivity.parseIntSafe(videoCache == null ? null : videoCache.getString("height", ""));
                }
                // A resolution is built only when both sides are positive, e.g. 1920 and 1080 give
                // 1920x1080; otherwise it is null, shown as N/A text in the video row and passed
                // as null to the summary.
                String resolution = (width <= 0 || height <= 0) ? null : width + "x" + height;
                StringBuilder resolutionInfo = new StringBuilder();
                resolutionInfo.append(activity.getString(R.string.tech_applied_resolution_label, resolution != null ? resolution : activity.getString(R.string.text_na_uppercase)));
                // The surface size line comes from the player's reported video size and is added
                // only for positive dimensions; a failure here is ignored, so the applied
                // resolution still shows.
                try {
                    Player player = activity.player;
                    VideoSize videoSize = player == null ? null : player.getVideoSize();
                    if (videoSize != null && videoSize.width > 0 && videoSize.height > 0) {
                        resolutionInfo.append("\n");
                        resolutionInfo.append(activity.getString(R.string.tech_surface_resolution_label, Integer.valueOf(videoSize.width), Integer.valueOf(videoSize.height)));
                    }
                } catch (Exception ignored) {
                }
                activity.setTextOrNa(videoResolutionView, resolutionInfo.toString());
                // The bitrate tries the peak bitrate, then the average when the peak is NO_VALUE,
                // then the cached BPS string if the result is still not positive; e.g. bitrate -1
                // with average 5000000 gives 5000000 without touching the cache.
                long videoBitrate = videoFormat == null ? -1L : videoFormat.bitrate;
                if (videoBitrate == -1) {
                    videoBitrate = videoFormat == null ? -1L : videoFormat.averageBitrate;
                }
                if (videoBitrate <= 0 && videoCache != null) {
                    videoBitrate = VideoPlayerActivity.parseLongSafe(videoCache.getString("BPS", ""));
                }
                activity.setTextOrNa(videoBitrateView, videoBitrate > 0 ? activity.formatBitrate(String.valueOf(videoBitrate)) : null);
                String audioCodec = AudioFormats.describeFormat(activity, atmosFormat);
                if (atmosFormat != null) {
                    String codecName = AudioFormats.trimmed(atmosFormat.codecs);
                    if (codecName.isEmpty()) {
                        codecName = AudioFormats.trimmed(atmosFormat.sampleMimeType);
                    }
                    // Merges the descriptive name with the raw codec name. If the description is
                    // empty or equals the raw name ignoring case, only the raw name is kept. If
                    // the raw name is empty, only the description is kept. Otherwise both go
                    // through the combined format string.
                    audioCodec = (audioCodec.isEmpty() || codecName.equalsIgnoreCase(audioCodec)) ? codecName : codecName.isEmpty() ? audioCodec : activity.getString(R.string.audio_codec_technical_format, audioCodec, codecName);
                }
                // The cached codec_name is used only when no resolved format was found or both
                // live strings were empty.
                if (TextUtils.isEmpty(audioCodec) && audioCache != null) {
                    audioCodec = audioCache.getString("codec_name", "");
                }
                StringBuilder audioCodecLine = new StringBuilder();
                // The audio row holds the codec (or N/A), the output mode chosen by
                // audioOffloadActive, and the passthrough encodings the device reports.
                StringBuilder audioInfo = new StringBuilder(audioCodecLine.append(!TextUtils.isEmpty(audioCodec) ? audioCodec : activity.getString(R.string.text_na_uppercase)).append("\n"));
                audioInfo.append(activity.audioOffloadActive ? activity.getString(R.string.tech_audio_output_passthrough) : activity.getString(R.string.tech_audio_output_pcm));
                audioInfo.append("\n");
                ArrayList passthroughFormats = new ArrayList();
                if (activity.audioCapabilities != null) {
                    // Checks each encoding in SEEK_KEY_CODES; a check that throws counts as
                    // unsupported, and supported encodings outside the seven mapped values add
                    // nothing to the list.
                    for (int encoding : VideoPlayerActivity.SEEK_KEY_CODES) {
                        boolean supported;
                        try {
                            supported = activity.audioCapabilities.supportsEncoding(encoding);
                        } catch (Exception ignored) {
                            supported = false;
                        }
                        if (supported) {
                            if (encoding == 5) {
                                passthroughFormats.add(activity.getString(R.string.audio_passthrough_format_ac3));
                            } else if (encoding == 6) {
                                passthroughFormats.add(activity.getString(R.string.audio_passthrough_format_eac3));
                            } else if (encoding == 7) {
                                passthroughFormats.add(activity.getString(R.string.audio_passthrough_format_dts));
                            } else if (encoding == 8) {
                                passthroughFormats.add(activity.getString(R.string.audio_passthrough_format_dts_hd));
                            } else if (encoding == 14) {
                                passthroughFormats.add(activity.getString(R.string.validation_dolby_truehd));
                            } else if (encoding == 17) {
                                passthroughFormats.add(activity.getString(R.string.audio_passthrough_format_ac4));
                            } else if (encoding == 18) {
                                passthroughFormats.add(activity.getString(R.string.audio_passthrough_format_eac3_joc));
                            }
                        }
                    }
                }
                // An empty list shows the none text; otherwise names are joined with a middle dot,
                // e.g. two supported encodings give "first · second" in SEEK_KEY_CODES order.
                audioInfo.append(activity.getString(R.string.tech_audio_passthrough_formats, passthroughFormats.isEmpty() ? activity.getString(R.string.audio_passthrough_formats_none) : TextUtils.join(" · ", passthroughFormats)));
                activity.setTextOrNa(audioCodecView, audioInfo.toString());
                // Channels and sample rate each use the resolved format when it reports a value,
                // else the cached string, else null; cached strings go through the same formatter
                // as live numbers.
                String channels = (atmosFormat != null && atmosFormat.channelCount != -1) ? activity.formatChannelLayout(String.valueOf(atmosFormat.channelCount)) : audioCache != null ? activity.formatChannelLayout(audioCache.getString("channels", "")) : null;
                activity.setTextOrNa(audioChannelsView, channels);
                String sampleRate = (atmosFormat != null && atmosFormat.sampleRate != -1) ? activity.formatSampleRate(String.valueOf(atmosFormat.sampleRate)) : audioCache != null ? activity.formatSampleRate(audioCache.getString("sample_rate", "")) : null;
                activity.setTextOrNa(audioSampleRateView, sampleRate);
                // Same three-step bitrate chain as for video, applied to the resolved audio format
                // and the audio cache.
                long audioBitrate = atmosFormat != null ? atmosFormat.bitrate : -1L;
                if (audioBitrate == -1) {
                    audioBitrate = atmosFormat == null ? -1L : atmosFormat.averageBitrate;
                }
                if (audioBitrate <= 0 && audioCache != null) {
                    audioBitrate = VideoPlayerActivity.parseLongSafe(audioCache.getString("BPS", ""));
                }
                activity.setTextOrNa(audioBitrateView, audioBitrate > 0 ? activity.formatBitrate(String.valueOf(audioBitrate)) : null);
                // A zero offset shows N/A; any other value, positive or negative, is formatted
                // with the default locale.
                activity.setTextOrNa(audioOffsetView, activity.audioOffsetMs == 0 ? activity.getString(R.string.text_na_uppercase) : String.format(Locale.getDefault(), activity.getString(R.string.film_info_audio_offset_format), Long.valueOf(activity.audioOffsetMs)));
                String passthroughStatus = activity.getString(activity.audioOffloadActive ? R.string.audio_passthrough_status_enabled : R.string.audio_passthrough_status_disabled);
                activity.setTextOrNa(passthroughView, passthroughStatus);
                // Only a stream format exactly equal to lowercase hls gives the HLS label; any
                // other value, including null, gives TS.
                String streamFormat = activity.getString("hls".equals(StringUtils.getStreamFormat(activity)) ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts);
                activity.setTextOrNa(streamFormatView, streamFormat);
                // The URL text is filled only when its row is visible; contentTitle is tried
                // first, then the intent's videoUrl extra, trimmed when present.
                if (current_local_ms == 0) {
                    String videoUrl = activity.contentTitle;
                    if (TextUtils.isEmpty(videoUrl) && activity.getIntent() != null) {
                        videoUrl = activity.getIntent().getStringExtra("videoUrl");
                    }
                    activity.setTextOrNa(videoUrlView, videoUrl != null ? videoUrl.trim() : videoUrl);
                }
                activity.setTextOrNa((TextView) dialogView.findViewById(R.id.textAutoResolutionValue), PlayerSettings.getInstance(activity).isAutoResolutionEnabled() ? activity.getString(R.string.advanced_option_state_active) : activity.getString(R.string.advanced_option_state_inactive));
                TextView contentFpsView = (TextView) dialogView.findViewById(R.id.textContentFpsValue);
                // applyFrameRate runs before playbackSpeed is read as the frame rate. If that
                // value is not valid, the format's rate is used unless it is NO_VALUE. If the
                // result is still not valid, currentFrameRate() is used.
                activity.applyFrameRate(videoFormat);
                float frameRate = activity.playbackSpeed;
                if (!VideoPlayerActivity.isValidFrameRate(frameRate) && videoFormat != null) {
                    float videoFrameRate = videoFormat.frameRate;
                    if (videoFrameRate != -1.0f) {
                        frameRate = videoFrameRate;
                    }
                }
                if (!VideoPlayerActivity.isValidFrameRate(frameRate)) {
                    frameRate = activity.currentFrameRate();
                }
                String frameRateText = VideoPlayerActivity.formatFrameRate(frameRate);
                activity.setTextOrNa(contentFpsView, TextUtils.isEmpty(frameRateText) ? activity.getString(R.string.text_na_uppercase) : frameRateText);
                // Auto framerate reads as inactive only for mode 0; any other mode reads as
                // active.
                activity.setTextOrNa((TextView) dialogView.findViewById(R.id.textAutoFramerateValue), PlayerSettings.getInstance(activity).getVodFramerateMode() == 0 ? activity.getString(R.string.advanced_option_state_inactive) : activity.getString(R.string.advanced_option_state_active));
                // The summary tab repeats the single values, so its codec lacks the HDR, frame
                // rate and device lines of the video tab, and null values are passed through to
                // setTextOrNa.
                activity.setTextOrNa(summaryVideoCodecView, videoCodec);
                activity.setTextOrNa(summaryResolutionView, resolution);
                activity.setTextOrNa(summaryFpsView, frameRateText);
                activity.setTextOrNa(summaryAudioCodecView, audioCodec);
                activity.setTextOrNa(summaryChannelsView, channels);
                activity.setTextOrNa(summaryPassthroughView, passthroughStatus);
                activity.setTextOrNa(summaryStreamFormatView, streamFormat);
                // The close button both dismisses the dialog and takes part in tab key handling.
                // VideoDialogDismissListener runs on dismiss, and the menu is hidden only after the
                // dialog is shown.
                AlertDialog infoDialog = DialogUtils.createDialog(new AlertDialog.Builder(activity, R.style.TransparentDialogTheme).setView(dialogView), new DialogButtonShowListener(button, tabs, 0));
                if (button != null) {
                    // Attached after creation because the dismiss listener needs the dialog
                    // instance; skipped when the layout has no close button.
                    button.setOnClickListener(new DialogDismissListener(infoDialog, 13));
                }
                infoDialog.setOnKeyListener(new KeyListener());
                DialogUtils.setDismissCallback(infoDialog, new VideoDialogDismissListener(activity, 0));
                infoDialog.show();
                this.activity.hidePlayerMenu();
                return;
            case 12:
                // Does nothing without a player. Otherwise it ends the auto-seek watcher with true
                // and the playback watcher with false, then rewinds to 0, resumes playback and
                // hides the controls.
                if (activity.player != null) {
                    AutoSeekListener autoSeekListener = activity.episodeCache2;
                    if (autoSeekListener != null) {
                        autoSeekListener.finish(true);
                    }
                    PlaybackWatcher playbackWatcher = activity.activeSession;
                    if (playbackWatcher != null) {
                        playbackWatcher.finish(false);
                    }
                    activity.player.seekTo(0L);
                    activity.player.setPlayWhenReady(true);
                    activity.hideControls();
                }
                return;
            default:
                // Any code not matched above, such as 13 or a negative value, shows the premium
                // gate anchored on the autoplay button container with a PlayerActionRunnable built
                // for code 6.
                activity.showPremiumGate(activity.autoplayButtonContainer, R.string.ui_autoplay, new PlayerActionRunnable(activity, 6));
                return;
        }
    }
}
