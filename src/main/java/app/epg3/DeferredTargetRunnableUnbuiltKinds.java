// Kinds of DeferredTargetRunnable that nothing in this tree builds (3, 13, 14, 23, 25: no `new DeferredTargetRunnable(..., k)` with these kinds, 25's target is input.KeyHandler, which nothing constructs; 28: built only by app.playback.DolbyVisionChecker, which nothing constructs, and reading guide members of another version: EpgViewHelper.statusText/host) and that use classes existing nowhere (VideoRenderersFactory, endicon.ClearTextIconDelegate/DropdownIconDelegate, app.color.TypefaceLoader); set apart as they are, out of the build.
package app.epg3;

import app.playback.DolbyVisionChecker;
import input.KeyHandler;
import app.playback.OverlayHolder;
import app.playback.TrackPreferenceHelper;
import app.epg.EpgViewHelper;
import app.core.PlaylistUtils;
import com.albevo.wave_iptv.EpgFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.CoroutineWorker;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;
import com.albevo.wavetvplayer.R;
import app.color.TypefaceLoader;
import app.diagnostics2.RunState;
import app.diagnostics2.UpdateStats;
import app.playback.PlayerHolder;
import app.playback.PlayerOverlayViews;
import app.playback.TrackSelectionInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import android.os.Build;
import androidx.emoji2.text.EmojiCompat;
import coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;
import androidx.emoji2.text.MetadataRepo;
import emoji.FontMetadataLoader;
import endicon.ClearTextIconDelegate;
import endicon.DropdownIconDelegate;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import gradient.CacheEntry;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Runnable that runs one deferred UI or playback step chosen by kind, with target cast to the type
 * that kind expects. A kind not listed in the switch does nothing.
 */
public final class DeferredTargetRunnableUnbuiltKinds implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTargetRunnableUnbuiltKinds(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Fetches the font, builds a Typeface and a memory-mapped buffer from it, and creates a
     * MetadataRepo. It reports onLoaded or onFailed to the loader's callback under the lock, and
     * calls cleanUp on both the success and the failure path.
     */
    private final void loadEmojiFont() {
        FontMetadataLoader loader = (FontMetadataLoader) this.target;
        // With no callback registered there is nothing to report to, so the method returns before
        // fetching anything.
        synchronized (loader.lock) {
            if (loader.callback == null) {
                return;
            }
        }
        try {
            FontInfo font = loader.fetchFonts();
            int resultCode = font.getResultCode();
            if (resultCode == 2) {
                synchronized (loader.lock) {
                }
            }
            // Any nonzero result code, 2 included, ends in this RuntimeException, which the outer
            // catch passes to onFailed.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            MetadataRepo metadataRepo;
            try {
                int sdkLevel = Build.VERSION.SDK_INT;
                // The trace sections nest, and each beginSection is paired with an endSection in a
                // finally block, so an exception cannot leave a section open. This outer section
                // closes at the last finally.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.context;
                FontInfo[] fonts = new FontInfo[]{font};
                android.support.v4.media.session.h_2 typefaceImpl = TypefaceLoader.IMPL;
                Trace.beginSection("TypefaceCompat.createFromFontInfo");
                Typeface typeface;
                try {
                    // Style 0 is Typeface.NORMAL, and the null argument means no cancellation
                    // signal.
                    typeface = TypefaceCompat.createFromFontInfo(context, null, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                // The repo needs both the typeface and the font file's bytes, mapped from the
                // font's URI, so if either is null the load fails.
                ByteBuffer buffer = TypefaceCompatUtil.mmap(loader.context, null, font.getUri());
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = MetadataRepo.create(typeface, buffer);
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is read again under the lock rather than reusing the first check,
            // because the fetch and the build ran outside the lock.
            synchronized (loader.lock) {
                EmojiCompat.MetadataRepoLoaderCallback callback = loader.callback;
                if (callback != null) {
                    callback.onLoaded(metadataRepo);
                }
            }
            loader.cleanUp();
        } catch (Throwable t) {
            synchronized (loader.lock) {
                EmojiCompat.MetadataRepoLoaderCallback callback = loader.callback;
                if (callback != null) {
                    callback.onFailed(t);
                }
            }
            loader.cleanUp();
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                VideoPlayerActivity videoPlayerActivity = ((VideoRenderersFactory) this.target).activity;
                ExecutorService playerExecutor = VideoPlayerActivity.EXECUTOR;
                videoPlayerActivity.refreshVideoState();
                break;
            case 13:
                ((ClearTextIconDelegate) this.target).setIconVisible(true);
                break;
            // The icon's checked state and the popupShowing field both mirror whether the dropdown
            // popup is showing at this moment.
            case 14:
                DropdownIconDelegate dropdownDelegate = (DropdownIconDelegate) this.target;
                boolean isPopupShowing = dropdownDelegate.autoCompleteView.isPopupShowing();
                dropdownDelegate.setIconChecked(isPopupShowing);
                dropdownDelegate.popupShowing = isPopupShowing;
                break;
            case 23:
                loadEmojiFont();
                break;
            case 25:
                ((KeyHandler) this.target).flushPending();
                break;
            case 28:
                // pendingHide is cleared first, so the checker no longer holds this post once it
                // runs, whether or not a track switch follows.
                DolbyVisionChecker dolbyVisionChecker = (DolbyVisionChecker) this.target;
                dolbyVisionChecker.pendingHide = null;
                EpgFragmentCallbacks epgFragmentCallbacks = dolbyVisionChecker.fragmentHolder;
                EpgFragment epgFragment = epgFragmentCallbacks.fragment;
                OverlayHolder overlayHolder = epgFragment.overlayHolder;
                Player activePlayer;
                // A player counts only while the overlay holder is visible. Otherwise activePlayer
                // stays null and nothing else happens.
                if (overlayHolder != null && overlayHolder.visible) {
                    activePlayer = epgFragment.exoPlayer;
                } else {
                    activePlayer = null;
                }
                // A paused or blocked checker skips the check. Because paused is set below once a
                // switch starts, later runs on the same checker skip it as well.
                if (activePlayer != null && !dolbyVisionChecker.paused && !dolbyVisionChecker.blocked) {
                    Format format = null;
                    if (overlayHolder != null && overlayHolder.visible) {
                        ExoPlayer exoPlayer = epgFragment.exoPlayer;
                        if (exoPlayer != null) {
                            format = exoPlayer.getVideoFormat();
                        }
                    }
                    // Dolby Vision stream: force an SDR video track instead
                    if (format != null && !TextUtils.isEmpty(format.sampleMimeType)
                            ? format.sampleMimeType.startsWith("video/dolby-vision") : false) {
                        // paused is set before the tracks are examined, so even a run that finds
                        // no other video group does not try again.
                        dolbyVisionChecker.paused = true;
                        Tracks currentTracks = activePlayer.getCurrentTracks();
                        if (currentTracks != null && !currentTracks.getGroups().isEmpty()) {
                            // When no group is found there is nothing to override, and the player
                            // keeps its current video track.
                            TrackSelectionInfo trackSelectionInfo = TrackPreferenceHelper.findBestVideoGroup(currentTracks, false);
                            if (trackSelectionInfo != null) {
                                // The override pins the chosen tracks within the found group. Type
                                // 2 is the media3 video track type, so earlier video overrides are
                                // cleared before this one is set.
                                TrackSelectionOverride override = new TrackSelectionOverride(trackSelectionInfo.group.getMediaTrackGroup(),
                                        trackSelectionInfo.tracks);
                                activePlayer.setTrackSelectionParameters(activePlayer.getTrackSelectionParameters().buildUpon()
                                        .clearOverridesOfType(2).setOverrideForType(override).build());
                                // The UI updates after the switch are wrapped so that a
                                // RuntimeException in them is swallowed, while the new track
                                // selection stays in place.
                                try {
                                    EpgFragment epgFragment2 = epgFragmentCallbacks.fragment;
                                    EpgViewHelper epgViewHelper = epgFragment2.epgViewHelper;
                                    if (epgViewHelper != null) {
                                        // The guide helper's status text is emptied and its host
                                        // refreshed, when the fragment has a helper.
                                        epgViewHelper.statusText = "";
                                        epgViewHelper.host.refresh();
                                    }
                                    Context context = epgFragment2.getContext();
                                    if (context != null) {
                                        // The toast is shown only while the fragment still has a
                                        // context.
                                        PlaylistUtils.makeToast(context, R.string.hdr_mode_force_sdr, 0).show();
                                    }
                                    // The overlay's inner views are refreshed only when both the
                                    // holder and the views it carries are present.
                                    OverlayHolder overlayHolder2 = epgFragment2.overlayHolder;
                                    if (overlayHolder2 != null) {
                                        PlayerOverlayViews playerOverlayViews = (PlayerOverlayViews) overlayHolder2.overlayHolder;
                                        if (playerOverlayViews != null) {
                                            epgFragment2.refreshOverlay(playerOverlayViews);
                                        }
                                    }
                                } catch (RuntimeException e) {
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
