/*
 * Serves several dialogs with one DialogInterface.OnClickListener, choosing the behavior with an
 * integer kind and five untyped Object slots that are cast differently in each branch. Kind 0
 * starts a background EPG assignment search, kinds 2 and 3 act only after an account check, kind 4
 * loads a catalog, and every other kind opens a follow-up dialog for a pending Simkl action. The
 * objects placed in each slot must match the casts of their kind, or onClick throws
 * ClassCastException.
 */
package app.epg3;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import actions.CompletionConsumer;
import actions.SimklActionClickListener;
import app.core.PlayerSettings;
import app.core.PlaylistUtils;
import app.dao.MediaRef;
import app.dao.SyncManager;
import app.net.RendererFactories;
import app.playback.FormatMapper;
import app.playback.PlaybackParams;
import app.playback.TrackOption;
import app.playback.TrackPreferenceHelper;
import app.support.AppUtils;
import app.support.AppUtils2;
import app.ui.ContentType;
import app.ui.StreamKey;
import ui.DialogUtils;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import androidx.appcompat.app.AlertDialog;

public final class DialogClickHandler3 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;
    public final Object quinary;

    /**
     * The parameters are taken in the order quinary, then quaternary, which is the reverse of the
     * field order, so callers must pass the slots in this order.
     */
    public DialogClickHandler3(Object primary, Object secondary, Object tertiary, Object quinary, Object quaternary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quinary = quinary;
        this.quaternary = quaternary;
    }

    /**
     * Fixes kind 4 and places the SyncManager in secondary, the StreamKey in tertiary, the
     * ContentType in quaternary and the catalog type in quinary, matching the casts in case 4.
     */
    public DialogClickHandler3(Fragment fragment, StreamKey streamKey, ContentType contentType, String catalogType, SyncManager syncManager) {
        this.kind = 4;
        this.primary = fragment;
        this.secondary = syncManager;
        this.tertiary = streamKey;
        this.quaternary = contentType;
        this.quinary = catalogType;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object quaternary = this.quaternary;
        Object quinary = this.quinary;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (kind) {
            case 0: {
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) primary;
                RadioButton rbGroup = (RadioButton) secondary;
                RadioButton rbPlaylist = (RadioButton) tertiary;
                String channelKey = (String) quinary;
                String channelName = (String) quaternary;
                long targetId;
                String scope;
                // The radio buttons are checked in a fixed order: group wins over playlist, and if
                // neither is checked the scope falls back to the single channel.
                if (rbGroup.isChecked()) {
                    Long groupId = fragment.assignmentState.groupId;
                    // A group scope with no group id gets Long.MIN_VALUE as its target id, so the
                    // background task receives a value in place of null.
                    targetId = groupId != null ? groupId.longValue() : Long.MIN_VALUE;
                    scope = "group";
                } else if (rbPlaylist.isChecked()) {
                    targetId = fragment.playlistId;
                    scope = "playlist";
                } else {
                    targetId = fragment.localChannelId;
                    scope = "channel";
                }

                // The placeholderDialogShowing flag is set before the task is queued, so repeated
                // clicks while a search is pending start no second task; a fragment that is no
                // longer added is skipped entirely.
                if (fragment.isAdded() && !fragment.placeholderDialogShowing) {
                    fragment.placeholderDialogShowing = true;
                    fragment.setOverlayBusy(true);
                    // The application context, not the fragment's, goes to the executor task, so
                    // the task holds no reference to the fragment's own context.
                    android.content.Context appContext = fragment.requireContext().getApplicationContext();
                    fragment.autoSearchExecutor.execute(new TaskRunnable2(fragment, appContext, scope, targetId, channelKey, channelName));
                }
                break;
            }
            case 1: {
                // Kind 1 (the guide's audio track dialog) is built by nothing in this tree, and its body calls
                // guide members of another version (requestAudioPassthrough, applyAudioPassthrough); set
                // apart in DialogClickHandler3UnbuiltKinds.kind1.
                break;
            }
            case 2: {
                Context context = (Context) primary;
                LifecycleOwner owner = (LifecycleOwner) secondary;
                SyncManager requiredManagerRef = (SyncManager) tertiary;
                StreamKey streamKey = (StreamKey) quinary;
                Runnable completionCallback = (Runnable) quaternary;
                // The callback runs only when isActiveAccount approves this context, owner,
                // manager and stream; otherwise the click does nothing.
                if (androidx.leanback.widget.GeneralHelpers.Companion.isActiveAccount(context, owner, requiredManagerRef, streamKey)) {
                    completionCallback.run();
                }
                break;
            }
            case 3: {
                Context context = (Context) primary;
                LifecycleOwner owner = (LifecycleOwner) secondary;
                SyncManager manager = (SyncManager) tertiary;
                StreamKey streamKey = (StreamKey) quinary;
                MediaRef accountFragment = (MediaRef) quaternary;
                if (androidx.leanback.widget.GeneralHelpers.Companion.isActiveAccount(context, owner, manager, streamKey)) {
                    // The watchlist_remove edit is stamped with the current wall-clock time, and
                    // CompletionConsumer handles the future's completion with the same context,
                    // owner, manager and stream.
                    manager.submitEdit(streamKey, accountFragment, "watchlist_remove", System.currentTimeMillis(), true).whenComplete(new CompletionConsumer(context, owner, manager, streamKey));
                }
                break;
            }
            case 4: {
                Fragment fragment = (Fragment) primary;
                SyncManager fragmentViewModel = (SyncManager) secondary;
                StreamKey intent = (StreamKey) tertiary;
                ContentType item = (ContentType) quaternary;
                String catalogType = (String) quinary;
                // The catalog is loaded only when isFragmentReady accepts the fragment, manager
                // and stream key together.
                if (AppUtils.isFragmentReady(fragment, fragmentViewModel, intent)) {
                    AppUtils.loadCatalogAsync(fragment, item, catalogType);
                }
                break;
            }
            default: {
                Fragment dialog = (Fragment) primary;
                SyncManager pending = (SyncManager) secondary;
                StreamKey itemPosition = (StreamKey) tertiary;
                ArrayList<SimklAction> preferenceHelper = (ArrayList<SimklAction>) quinary;
                ArrayList<CompletableFuture<String>> playerViewModel = (ArrayList<CompletableFuture<String>>) quaternary;
                if (AppUtils2.isReadyForAction(dialog, pending, itemPosition)) {
                    // The clicked position i indexes both parallel lists, so the actions list and
                    // the titles list must have the same order and length.
                    SimklAction pendingAction = preferenceHelper.get(i);
                    // join() blocks the click thread until that title's future completes, and it
                    // throws if the future failed.
                    String displayTitle = playerViewModel.get(i).join();
                    LifecycleOwner viewLifecycleOwner = dialog.getViewLifecycleOwner();
                    android.content.Context requireContext = dialog.requireContext();
                    AlertDialog.Builder createBuilder = DialogUtils.createBuilder(requireContext).setTitle(displayTitle);

                    // Only the error code unknown_playback_duration picks the terminal message;
                    // any other code, or a null code, shows the pending explanation.
                    boolean isCorruptedDuration = "unknown_playback_duration".equals(pendingAction.errorCode);

                    createBuilder.setMessage(isCorruptedDuration ? R.string.simkl_unknown_terminal : R.string.simkl_pending_explanation);
                    AlertDialog.Builder positiveButton = createBuilder.setPositiveButton(R.string.simkl_pending_verify, new SimklActionClickListener(dialog, pending, itemPosition, pendingAction, 0));
                    positiveButton.setNegativeButton(R.string.simkl_pending_discard, new SimklActionClickListener(dialog, pending, itemPosition, pendingAction, 1));

                    // The neutral cancel button has a null listener, so it only closes the dialog;
                    // the dialog is shown through showDialogWhileStarted with the view lifecycle
                    // owner.
                    androidx.leanback.widget.GeneralHelpers.Companion.showDialogWhileStarted(viewLifecycleOwner,
                            DialogUtils.buildDialog(positiveButton.setNeutralButton(R.string.ui_cancel, null), null));
                }
                break;
            }
        }
    }
}
