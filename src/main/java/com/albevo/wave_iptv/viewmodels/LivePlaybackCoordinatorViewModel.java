package com.albevo.wave_iptv.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.playback.PlaybackParams;
import app.playback.ScreenMode;

import playlist.AsyncCall;
import app.playlist.ValueHolder;

/**
 * Shared player state for live playback: the active media, one-shot requests, the selection and
 * the screen mode.
 */
public class LivePlaybackCoordinatorViewModel extends ViewModel {

    // ── Active playback channel ────────────────────────────────────────────────

    /**
     * Media currently active in the player.
     * {@code null} when nothing is active.
     */
    public volatile PlaybackParams activeMedia;

    // ── One-shot navigation signals ────────────────────────────────────────────

    /** Preview play request. */
    @NonNull
    public final MutableLiveData<ValueHolder> previewState = new MutableLiveData<>();

    /** Fullscreen request. */
    @NonNull
    public final MutableLiveData<ValueHolder> fullscreenState = new MutableLiveData<>();

    @NonNull
    public final MutableLiveData<ValueHolder> multiScreenState = new MutableLiveData<>();
    /** PiP request. */
    @NonNull
    public final MutableLiveData<ValueHolder> pipState = new MutableLiveData<>();

    // ── Selection state ────────────────────────────────────────────────────────

    /** Channel currently selected. */
    @NonNull
    public final MutableLiveData<PlaybackParams> selectedChannel = new MutableLiveData<>();

    /** Channel shown as preview. */
    @NonNull
    public final MutableLiveData<PlaybackParams> previewChannel = new MutableLiveData<>();

    /** Current screen mode. */
    @NonNull
    public final MutableLiveData<ScreenMode> viewMode = new MutableLiveData<>(ScreenMode.PREVIEW);

    /**
     * Display title of the selected channel, derived in
     * {@link #setSelectedChannel(PlaybackParams)}.
     */
    @NonNull
    public final MutableLiveData<String> selectedTitle = new MutableLiveData<>();

    /** Title of the preview channel (same contract as {@link #selectedTitle}). */
    @NonNull
    public final MutableLiveData<String> previewTitle = new MutableLiveData<>();

    /**
     * -1 is both the starting value and the value after resetState.
     */
    @NonNull
    public final MutableLiveData<Long> selectedId = new MutableLiveData<>(-1L);

    @NonNull
    public final MutableLiveData<Long> selectedParentId = new MutableLiveData<>(-1L);

    @NonNull
    public final MutableLiveData<Long> selectedStartTime = new MutableLiveData<>(-1L);

    /** Whether the player controls are visible. */
    @NonNull
    public final MutableLiveData<Boolean> controlsVisible = new MutableLiveData<>(false);

    /** Whether the favourites side panel is shown. */
    @NonNull
    public final MutableLiveData<Boolean> panelShown = new MutableLiveData<>(false);

    /** Whether the history side panel is shown. */
    @NonNull
    public final MutableLiveData<Boolean> historyPanelVisible = new MutableLiveData<>(false);

    /** Whether the programme info overlay is shown. */
    @NonNull
    public final MutableLiveData<Boolean> infoVisible = new MutableLiveData<>(false);

    /** Status message for the player. */
    @NonNull
    public final MutableLiveData<String> statusMessage = new MutableLiveData<>();

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Clears the active media and resets every state holder to its default.
     */
    public final void resetState() {
        activeMedia = null;

        // Each signal gets a new holder around null rather than null itself.
        previewState.setValue(new ValueHolder(null));
        fullscreenState.setValue(new ValueHolder(null));
        multiScreenState.setValue(new ValueHolder(null));
        pipState.setValue(new ValueHolder(null));

        selectedChannel.setValue(null);
        previewChannel.setValue(null);
        selectedTitle.setValue(null);
        previewTitle.setValue(null);

        selectedId.setValue(-1L);
        selectedParentId.setValue(-1L);
        selectedStartTime.setValue(-1L);

        statusMessage.setValue(null);
        controlsVisible.setValue(false);
        panelShown.setValue(false);
        historyPanelVisible.setValue(false);
        infoVisible.setValue(false);

        viewMode.setValue(ScreenMode.PREVIEW);
    }

    // ── Startup hand-off ──────────────────────────────────────────────────────

    /**
     * Switches to preview mode and posts an empty {@link AsyncCall}
     * on {@link #fullscreenState}.
     */
    public final void showPreview() {
        viewMode.setValue(ScreenMode.PREVIEW);
        fullscreenState.setValue(new ValueHolder(new AsyncCall()));
    }

    // ── Predicates ─────────────────────────────────────────────────────────────

    /**
     * Returns {@code true} when media is active or the screen is in
     * fullscreen or multi-screen mode.
     */
    public final boolean isPlayerActive() {
        ScreenMode mode = viewMode.getValue();
        // Fullscreen or multi-screen mode counts as active even when activeMedia is null.
        return activeMedia != null
                || mode == ScreenMode.FULLSCREEN
                || mode == ScreenMode.MULTI_SCREEN;
    }

    // ── Cycling ────────────────────────────────────────────────────────────────

    public final void setPreviewChannel(@NonNull PlaybackParams params) {
        previewChannel.setValue(params);
        // Uses channelId when it is not blank, else a positive actualChannelId as text, else null.
        // For example, channelId " " with actualChannelId 12 gives "12".
        String title = params.channelId != null && !params.channelId.trim().isEmpty()
                ? params.channelId
                : (params.actualChannelId > 0 ? String.valueOf(params.actualChannelId) : null);
        previewTitle.setValue(title);
    }

    /** Switches to preview mode and clears controls. */
    public final void exitFullscreen() {
        viewMode.setValue(ScreenMode.PREVIEW);
        controlsVisible.setValue(false);
    }

    /** Multi-screen mode while active; back to preview mode otherwise. */
    public final void setMultiViewActive(boolean active) {
        viewMode.setValue(active ? ScreenMode.MULTI_SCREEN : ScreenMode.PREVIEW);
    }

    // ── Controls visibility ────────────────────────────────────────────────────

    public final void setControlsVisible(boolean visible) {
        controlsVisible.setValue(visible);
    }

    public final void setPanelShown(boolean shown) {
        panelShown.setValue(shown);
    }

    public final void setHistoryPanelVisible(boolean visible) {
        historyPanelVisible.setValue(visible);
    }

    public final void setInfoVisible(boolean visible) {
        infoVisible.setValue(visible);
    }

    // ── Channel selection ──────────────────────────────────────────────────────

    /**
     * Sets the currently selected channel and updates all derived state
     * (selectedTitle, selectedId, selectedParentId, selectedStartTime).
     */
    public final void setSelectedChannel(@NonNull PlaybackParams params) {
        selectedChannel.setValue(params);

        String title = params.channelId != null && !params.channelId.trim().isEmpty()
                ? params.channelId
                : (params.actualChannelId > 0 ? String.valueOf(params.actualChannelId) : null);
        selectedTitle.setValue(title);

        selectedId.setValue(params.userId);
        selectedParentId.setValue(params.playlistId);
        // Uses actualGroupId when it is positive, else a positive requestedGroupId, else -1. For
        // example, 0 and 7 give 7, and 0 and 0 give -1.
        selectedStartTime.setValue(params.actualGroupId > 0L ? params.actualGroupId : (params.requestedGroupId > 0L ? params.requestedGroupId : -1L));
    }
}
