/*
 * Holds references to the widgets of the player screen, each found once by ID under a root view
 * when the object is constructed. Every field is final, so a view added or replaced in the
 * hierarchy afterwards is not picked up and a new instance is needed. The class only looks views
 * up and sets no listeners, text or visibility. Each field's declared type fixes what class the
 * view with that ID must have.
 */
package app.playback;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;
import com.albevo.wavetvplayer.R;

public final class PlayerOverlayViews {
    public final View root;
    public final androidx.media3.ui.PlayerView playerView;
    /**
     * Bound to the view with ID progressBar, which must therefore be a PreviewDotsLoadingView.
     */
    public final PreviewDotsLoadingView loadingView;
    public final TextView connectionStatus;
    public final TextView qualityText;
    public final TextView playbackInfoPill;
    public final View topMetadataContainer;
    public final ImageView topChannelLogo;
    public final ImageView timeshiftIcon;
    public final TextView filmName;
    public final TextView programName;
    public final TextView dateTime;
    public final TextView clockOverlay;
    public final ImageView channelLogo;
    public final View programInfoLayout;
    public final View programListLayout;
    public final View channelHistoryLayout;
    /**
     * Bound to the ID infoBarTop, not to an ID named infoBar.
     */
    public final View infoBar;
    public final View favoritesPanelLayout;
    public final View channelNavigatorPanel;
    public final View navigatorDetailsPanel;
    /**
     * Multi-screen views are a container, a grid, four tiles and per-tile texts; tile 1 has a
     * label but no placeholder field, while tiles 2 to 4 have both.
     */
    public final FrameLayout multiScreenContainer;
    public final FrameLayout multiScreenGrid;
    public final View multiTile1;
    public final View multiTile2;
    public final View multiTile3;
    public final View multiTile4;
    public final TextView multiScreenWarning;
    public final TextView multiTile1Label;
    public final TextView multiTile2Placeholder;
    public final TextView multiTile2Label;
    public final TextView multiTile3Placeholder;
    public final TextView multiTile3Label;
    public final TextView multiTile4Placeholder;
    public final TextView multiTile4Label;
    /**
     * The feedback text must be a TextView, while its container may be any View.
     */
    public final View channelNumberFeedbackContainer;
    public final TextView channelNumberFeedbackText;
    public final View controlsContainer;
    /**
     * Typed as plain View, so any progress widget class can be bound; the constructor resolves it
     * in two steps.
     */
    public final View exoProgress;
    public final View programProgress;
    public final TextView programStartTime;
    public final TextView programEndTime;
    public final TextView scrubTime;
    /**
     * The buttons are typed as plain View, so any widget class fits their IDs without a cast
     * failure; audioOffsetLabel is the only TextView among them.
     */
    public final View qualityButton;
    public final View audioOffsetButton;
    public final TextView audioOffsetLabel;
    public final View historyButton;
    public final View favoritesButton;
    public final View recordButton;
    public final View restartProgramButton;
    public final View liveButton;
    public final View epgButton;
    public final View vodButton;
    public final View multiScreenButton;
    public final View settingsButton;
    /**
     * Transport buttons use the app's own exo_rew, exo_play_pause and exo_ffwd IDs, unlike
     * exoProgress, which tries the media3 ID first.
     */
    public final View rewindButton;
    public final View playPauseButton;
    public final View fastForwardButton;

    /**
     * Looks up every view with root.findViewById, so root must already hold the inflated layout.
     * An ID absent from the hierarchy leaves its field null rather than throwing, while a view of
     * the wrong class throws ClassCastException on assignment and fails construction.
     */
    public PlayerOverlayViews(View root) {
        this.root = root;
        // R here is the app's resource class; only exoProgress also consults the media3 library's
        // IDs.
        playerView = root.findViewById(R.id.player_view);
        loadingView = root.findViewById(R.id.progressBar);
        connectionStatus = root.findViewById(R.id.connectionStatusView);
        qualityText = root.findViewById(R.id.tvQuality);
        playbackInfoPill = root.findViewById(R.id.tvPlaybackInfoPill);
        topMetadataContainer = root.findViewById(R.id.topMetadataContainer);
        topChannelLogo = root.findViewById(R.id.topMetadataChannelLogo);
        timeshiftIcon = root.findViewById(R.id.topMetadataTimeshiftIcon);
        filmName = root.findViewById(R.id.tvFilmName);
        programName = root.findViewById(R.id.tvProgramName);
        dateTime = root.findViewById(R.id.tvDateTime);
        clockOverlay = root.findViewById(R.id.tvClockOverlay);
        channelLogo = root.findViewById(R.id.channelLogo);
        programInfoLayout = root.findViewById(R.id.programInfoLayout);
        programListLayout = root.findViewById(R.id.programListLayout);
        channelHistoryLayout = root.findViewById(R.id.channelHistoryLayout);
        infoBar = root.findViewById(R.id.infoBarTop);
        favoritesPanelLayout = root.findViewById(R.id.favoritesPanelLayout);
        channelNavigatorPanel = root.findViewById(R.id.channelNavigatorPanel);
        navigatorDetailsPanel = root.findViewById(R.id.navigatorDetailsPanel);
        multiScreenContainer = root.findViewById(R.id.multiScreenContainer);
        multiScreenGrid = root.findViewById(R.id.multiScreenGrid);
        multiTile1 = root.findViewById(R.id.multiTile1);
        multiTile2 = root.findViewById(R.id.multiTile2);
        multiTile3 = root.findViewById(R.id.multiTile3);
        multiTile4 = root.findViewById(R.id.multiTile4);
        multiScreenWarning = root.findViewById(R.id.multiScreenWarning);
        multiTile1Label = root.findViewById(R.id.multiTile1Label);
        multiTile2Placeholder = root.findViewById(R.id.multiTile2Placeholder);
        multiTile2Label = root.findViewById(R.id.multiTile2Label);
        multiTile3Placeholder = root.findViewById(R.id.multiTile3Placeholder);
        multiTile3Label = root.findViewById(R.id.multiTile3Label);
        multiTile4Placeholder = root.findViewById(R.id.multiTile4Placeholder);
        multiTile4Label = root.findViewById(R.id.multiTile4Label);
        channelNumberFeedbackContainer = root.findViewById(R.id.channelNumberFeedbackContainer);
        channelNumberFeedbackText = root.findViewById(R.id.channelNumberFeedbackText);
        controlsContainer = root.findViewById(R.id.controls_container);
        // The media3 library's exo_progress ID is tried first; if no such view exists the app's
        // own exo_progress ID is used, and the field is null only when both lookups find nothing.
        View exo = root.findViewById(androidx.media3.ui.R.id.exo_progress);
        exoProgress = exo != null ? exo : root.findViewById(R.id.exo_progress);
        programProgress = root.findViewById(R.id.program_progress);
        programStartTime = root.findViewById(R.id.tvProgramStartTime);
        programEndTime = root.findViewById(R.id.tvProgramEndTime);
        scrubTime = root.findViewById(R.id.tvScrubTime);
        qualityButton = root.findViewById(R.id.btnQuality);
        audioOffsetButton = root.findViewById(R.id.btnAudioOffset);
        audioOffsetLabel = root.findViewById(R.id.tvAudioOffsetLabel);
        historyButton = root.findViewById(R.id.btnHistory);
        favoritesButton = root.findViewById(R.id.btnFavorites);
        recordButton = root.findViewById(R.id.btnRecord);
        restartProgramButton = root.findViewById(R.id.btn_restart_program);
        liveButton = root.findViewById(R.id.btn_live);
        epgButton = root.findViewById(R.id.btnEPG);
        vodButton = root.findViewById(R.id.btnVOD);
        multiScreenButton = root.findViewById(R.id.btnMultiScreen);
        settingsButton = root.findViewById(R.id.btnSettings);
        rewindButton = root.findViewById(R.id.exo_rew);
        playPauseButton = root.findViewById(R.id.exo_play_pause);
        fastForwardButton = root.findViewById(R.id.exo_ffwd);
    }
}
