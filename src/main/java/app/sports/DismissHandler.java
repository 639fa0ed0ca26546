/*
 * Dismiss listener that runs one of six cleanup routines when a dialog closes, chosen by kind,
 * using up to four context objects held in untyped fields. Each typed constructor fixes kind and
 * puts its arguments in the slots its branch casts them from; the five-argument constructor leaves
 * that pairing to the caller, and a mismatch shows up as a ClassCastException on dismiss. Several
 * branches clear a stored dialog reference only if it still points at the dismissed dialog, so a
 * newer dialog shown in the meantime stays recorded.
 */
package app.sports;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.theme.ThemeStudioFragment;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import app.callbacks2.DispatchRunnable;
import app.epg3.BackgroundTask4;
import app.epg3.DeferredFocusRunnable;
import app.epg3.PlayerTrackChangeListener;
import app.epg3.PlayerTracksListener;
import app.support.AppUtils;
import app.theme2.ActionListener;
import app.theme2.SelectorChoice;
import app.ui.MediaItem2;
import app.ui2.BlockingOperationDialog;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    /**
     * Selects the branch: 0 sports fragment, 1 blocking dialog, 2 text fields, 3 chooser, 4
     * player, and any other value (5 from the theme constructor) the theme selector.
     */
    public final int kind;
    public final Object target;
    public final Object secondary;
    public final Object view;
    public final Object host;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0 -> {
                var fragment = (TvMyWaveSportsFragment) target;
                var dialog1 = (androidx.appcompat.app.AlertDialog) secondary;
                var owner = (View) view;
                var anchorView = (View) host;
                // Identity check: if a new choice dialog replaced this one before dismissal
                // finished, the newer reference must survive.
                if (fragment.choiceDialog == dialog1) {
                    fragment.choiceDialog = null;
                }
                // The follow-up is posted to the view's queue rather than run inline, so it runs
                // after this dismiss callback returns.
                owner.post(new androidx.fragment.app.PostedFollowUp(fragment, anchorView, owner, 11));
            }
            case 1 -> {
                var self = (BlockingOperationDialog) target;
                var parentView = (ViewGroup) view;
                var messageView = (PreviewDotsLoadingView) host;
                var expectedDialog = (androidx.appcompat.app.AlertDialog) secondary;
                // Views are reset on every dismiss, but references are cleared only when the
                // dismissed dialog is still the current one.
                BlockingOperationDialog.resetViews(parentView, messageView);
                if (self.dialog == expectedDialog) {
                    self.clearReferences();
                }
            }
            case 2 -> {
                var field1 = (EditText) target;
                var field2 = (EditText) secondary;
                Activity activity = (FragmentActivity) host;
                var ownerView = (View) view;
                AppUtils.hideKeyboard(field1);
                AppUtils.hideKeyboard(field2);
                // Skips the UI work once the activity is finishing or destroyed, when its views
                // may be gone.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new DispatchRunnable(activity, ownerView, 15));
                }
            }
            case 3 -> {
                var fragment = (MyWaveFragment) target;
                var pendingSelection = (CompletableFuture) secondary;
                // In this kind the dialog sits in view and the flag array in host, unlike kind 0,
                // where the dialog is in secondary.
                var shownDialog = (androidx.appcompat.app.AlertDialog) view;
                var resumeState = (boolean[]) host;
                // Completes the pending selection with a cancellation if it has not finished yet,
                // so anything waiting on it stops waiting; false means a running task is not
                // interrupted.
                pendingSelection.cancel(false);
                if (fragment.chooserDialog == shownDialog) {
                    fragment.chooserDialog = null;
                }
                // A replacement recorded while the chooser was open is applied once, then cleared
                // so a later dismiss cannot apply it again.
                var restoreSelection = fragment.pendingRestore;
                if (restoreSelection != null) {
                    fragment.pendingRestore = null;
                    fragment.replaceItem(restoreSelection.oldItem, restoreSelection.newItem);
                }
                // The one-element array is a mutable flag shared with whoever built this listener;
                // while it is false and the fragment is still attached, focus restoration is
                // posted.
                if (!resumeState[0] && fragment.isAdded()) {
                    fragment.resumeWatchPending = false;
                    fragment.mainHandler.post(new DeferredFocusRunnable(fragment, null, 0));
                }
            }
            case 4 -> {
                var activity = (VideoPlayerActivity) target;
                var exoPlayer = (ExoPlayer) secondary;
                var playerListener = (PlayerTracksListener) view;
                var analyticsListener = (PlayerTrackChangeListener) host;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                // Detaches both track listeners from the player so they stop firing once the
                // dialog is gone.
                exoPlayer.removeListener(playerListener);
                exoPlayer.removeAnalyticsListener(analyticsListener);
                // Auto-hide is rescheduled only while the activity is still alive.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.scheduleAutoHide();
                }
            }
            default -> {
                var fragment = (ThemeStudioFragment) target;
                var anchorView = (View) view;
                var selectorChoices = (SelectorChoice[]) secondary;
                var actionListener = (ActionListener) host;
                // The selector follow-up is posted to the anchor view only if the fragment is
                // still added.
                if (fragment.isAdded()) {
                    anchorView.post(new BackgroundTask4(anchorView, selectorChoices, actionListener, 21));
                }
            }
        }
    }

    public DismissHandler(int kind, Object target, Object secondary, Object view, Object host) {
        this.kind = kind;
        this.target = target;
        this.secondary = secondary;
        this.view = view;
        this.host = host;
    }

    /**
     * No case in the switch matches 5, so this kind always takes the default branch.
     */
    public DismissHandler(ThemeStudioFragment fragment, View anchorView, SelectorChoice[] selectorChoices, ActionListener actionListener) {
        this.kind = 5;
        this.target = fragment;
        this.view = anchorView;
        this.secondary = selectorChoices;
        this.host = actionListener;
    }

    public DismissHandler(BlockingOperationDialog dialog, ViewGroup parentView, PreviewDotsLoadingView messageView, androidx.appcompat.app.AlertDialog currentDialog) {
        this.kind = 1;
        this.target = dialog;
        this.view = parentView;
        this.host = messageView;
        this.secondary = currentDialog;
    }

    public DismissHandler(EditText field1, EditText field2, FragmentActivity activity, View ownerView) {
        this.kind = 2;
        this.target = field1;
        this.secondary = field2;
        this.host = activity;
        this.view = ownerView;
    }
}
