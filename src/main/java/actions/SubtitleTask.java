/*
 * Runnable with two unrelated jobs that share eight untyped fields, each read differently per
 * kind. Kind 0 only reposts a kind-1 copy of itself to the main looper. Kind 1 builds a dialog for
 * one page of pending SimklActions, where each row is a name from a matching future plus a status
 * line. Its Previous and Next buttons hand paging to PageStepClickListener. Kind 2, built by the
 * second constructor, applies a loaded subtitle in VideoPlayerActivity, but only while several
 * player checks still pass.
 */
package actions;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.GeneralHelpers;
import androidx.media3.common.MediaItem;
import androidx.media3.extractor.text.Subtitle;

import com.bumptech.glide.d_2;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wavetvplayer.R;

import app.dao.SyncManager;
import app.epg2.SubtitlePlaybackSelection;
import app.epg3.DialogClickHandler3;
import app.epg3.SubtitleTrack;
import app.support.AppUtils2;
import app.ui.StreamKey;
import ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import kotlin.collections.unsigned.CommonHelpers;
import androidx.appcompat.app.AlertDialog;


/**
 * Runnable that shows a page of pending Simkl actions, or applies a loaded subtitle in the player.
 */
public final class SubtitleTask implements Runnable {
    public final Object subtitles;
    public final Object target;
    public final Object actions;
    public final Object futures;
    public final int index;
    public final Object model;
    public final Object fragment;
    /**
     * 0 and 1 belong to the action dialog; 2, and any other value, takes the subtitle path.
     */
    public final int kind;

    /**
     * actions and futures are parallel lists for one page: futures must hold at least one name
     * future per action, at the same index. position is the page start, and subtitles holds the
     * full action list used for the Next check.
     */
    public SubtitleTask(Fragment fragment, SyncManager model, StreamKey target, ArrayList actions, ArrayList futures, int position, List subtitles, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.model = model;
        this.target = target;
        this.actions = actions;
        this.futures = futures;
        this.index = position;
        this.subtitles = subtitles;
    }

    /**
     * For kind 2, model holds the content id, target the file id, actions the playback selection,
     * futures the parsed subtitle and subtitles the subtitle configuration.
     */
    public SubtitleTask(VideoPlayerActivity videoPlayerActivity, String contentId, int index, String fileId, SubtitlePlaybackSelection subtitlePlaybackSelection, Subtitle subtitle, MediaItem.SubtitleConfiguration subtitleConfiguration) {
        this.kind = 2;
        this.fragment = videoPlayerActivity;
        this.model = contentId;
        this.index = index;
        this.target = fileId;
        this.actions = subtitlePlaybackSelection;
        this.futures = subtitle;
        this.subtitles = subtitleConfiguration;
    }

    @Override
    public final void run() {
        int i = kind;
        Object subtitles = this.subtitles;
        Object futures = this.futures;
        Object actions = this.actions;
        Object target = this.target;
        int index = this.index;
        Object model = this.model;
        Object fragment = this.fragment;
        switch (i) {
            case 0:
                // Every field is passed through unchanged and only kind becomes 1, so the dialog
                // is built on the main thread.
                new Handler(Looper.getMainLooper()).post(new SubtitleTask((Fragment) fragment, (SyncManager) model, (StreamKey) target, (ArrayList) actions, (ArrayList) futures, index, (List) subtitles, 1));
                return;
            case 1:
                Fragment mediaLibraryFragment = (Fragment) fragment;
                SyncManager model2 = (SyncManager) model;
                StreamKey streamKey = (StreamKey) target;
                ArrayList actionList = (ArrayList) actions;
                ArrayList nameFutures = (ArrayList) futures;
                int position = index;
                List allActions = (List) subtitles;
                // If the fragment or session is no longer ready, no dialog is built and the task
                // just returns.
                if (AppUtils2.isReadyForAction(mediaLibraryFragment, model2, streamKey)) {
                    CharSequence[] rows = new CharSequence[actionList.size()];
                    for (int i2 = 0; i2 < actionList.size(); i2++) {
                        SimklAction simklAction = (SimklAction) actionList.get(i2);
                        // An empty error code shows the queued string; any other code is mapped to
                        // its message resource.
                        int errorMessageRes = simklAction.errorCode.isEmpty() ? R.string.privavia_queued : d_2.getErrorMessageRes(simklAction.errorCode);
                        // join blocks until the name future finishes and throws
                        // CompletionException if it failed. Each row is the name, a newline, then
                        // the status text.
                        rows[i2] = ((String) ((CompletableFuture) nameFutures.get(i2)).join()) + "\n" + mediaLibraryFragment.getString(errorMessageRes);
                    }
                    AlertDialog.Builder createBuilder = DialogUtils.createBuilder(mediaLibraryFragment.requireContext());
                    createBuilder.setTitle(R.string.simkl_pending_actions);
                    // Tapping a row goes to DialogClickHandler3 with the same page lists and the
                    // constant 5.
                    DialogClickHandler3 dialogClickHandler3 = new DialogClickHandler3(mediaLibraryFragment, model2, streamKey, actionList, nameFutures, 5);
                    createBuilder.setItems(rows, dialogClickHandler3);
                    AlertDialog.Builder cancelBuilder = createBuilder.setNegativeButton(R.string.ui_cancel, null);
                    int pageStart = position;
                    // Previous appears only past the first page, so start 0 never shows it.
                    if (pageStart > 0) {
                        cancelBuilder.setNeutralButton(R.string.trial_previous_button, new PageStepClickListener(mediaLibraryFragment, model2, streamKey, pageStart, 0));
                    }
                    // Next appears only when actions exist beyond this page. Start 0 with 120
                    // actions shows it, since 50 < 120. Start 100 with 120 does not, since 150 is
                    // not less than 120.
                    if (pageStart + 50 < allActions.size()) {
                        cancelBuilder.setPositiveButton(R.string.trial_next_button, new PageStepClickListener(mediaLibraryFragment, model2, streamKey, pageStart, 1));
                    }
                    // The dialog is tied to the fragment's view lifecycle owner rather than shown
                    // directly.
                    GeneralHelpers.Companion.showDialogWhileStarted(mediaLibraryFragment.getViewLifecycleOwner(), DialogUtils.buildDialog(cancelBuilder, null));
                    return;
                }
                return;
            default:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) fragment;
                String contentId = (String) model;
                String fileId = (String) target;
                SubtitlePlaybackSelection subtitlePlaybackSelection = (SubtitlePlaybackSelection) actions;
                Subtitle subtitle = (Subtitle) futures;
                MediaItem.SubtitleConfiguration subtitleConfiguration = (MediaItem.SubtitleConfiguration) subtitles;
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // If any check fails, the task returns without touching the player, including the
                // stored file id.
                if (videoPlayerActivity.isModeAvailable(index) && TextUtils.equals(contentId, videoPlayerActivity.getContentId()) && videoPlayerActivity.isOpenSubtitlesEnabled() && videoPlayerActivity.shouldAutoDownloadSubtitles()) {
                    // The file id is stored before the track is applied, so it stays set even when
                    // registration is skipped or applySubtitle returns false.
                    videoPlayerActivity.openSubtitlesFileId = fileId;
                    // Registration needs both a selection and a parsed subtitle.
                    if (subtitlePlaybackSelection != null && subtitle != null) {
                        videoPlayerActivity.registerSubtitleTrack(subtitlePlaybackSelection, subtitleConfiguration, subtitle);
                    }
                    // The track is looked up in activeItems by the candidate's file id boxed as a
                    // Long, and null is passed when there is no selection. The toast appears only
                    // when applySubtitle returns true.
                    if (videoPlayerActivity.applySubtitle(subtitlePlaybackSelection != null ? (SubtitleTrack) videoPlayerActivity.activeItems.get(Long.valueOf(subtitlePlaybackSelection.getCandidate().getFileId())) : null, false)) {
                        CommonHelpers.toastString(videoPlayerActivity, R.string.opensubtitles_subtitles_added, videoPlayerActivity, 0);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
