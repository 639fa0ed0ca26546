/*
 * Runs one deferred follow-up step, chosen by kind, with arguments held in six untyped slots that
 * run() casts to what that kind needs. Kind 0 applies a finished EPG assignment save to the editor
 * fragment, and kind 2 restores settings from a backup and posts each outcome back through the
 * fragment's main handler. Kind 3 toggles the player's clock overlay, kind 4 refreshes stream
 * headers and the related-items list, and kind 5 shows or hides a QR bitmap. The creator must fill
 * the slots in the order its case casts them, or run() fails with ClassCastException.
 */
package app.epg3;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.e_2;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.PlayerSettings;
import app.core.AppUtils;
import app.core.InvalidStateException;
import app.core.PlaylistResult;
import app.core.RestoreCancelledException;
import app.core.RestoreRefusedException;
import app.core.BackupRestore;
import app.settings.SettingsBackup;
import app.ui.ContentType;

import activity.windowtracker.BackupParserFactory;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import app.channels.ChannelListener;

public final class DeferredTask2 implements Runnable {

    /**
     * Selects the branch of run(); only 0, 2, 3, 4 and 5 do any work, and every other value falls
     * through to a no-op.
     */
    public final int kind;
    /**
     * What each slot holds depends on kind, and nothing checks the types until run() casts them,
     * so a wrongly built task fails only when it executes.
     */
    public final Object first, second, third, fourth, fifth, sixth;

    /**
     * kind is the last argument even though it is stored first, and the six slots must match the
     * cast order of the chosen case.
     */
    public DeferredTask2(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public final void run() {

                switch (kind) {
                    case 0: {
                        EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) first;
                        EpgAssignmentState state = (EpgAssignmentState) second;
                        EpgAssignmentEditorState groupInfo = (EpgAssignmentEditorState) third;
                        ChannelListener listener = (ChannelListener) fourth;
                        int[] changedPositions = (int[]) fifth;
                        Runnable onDone = (Runnable) sixth;
                        // The saving flag and busy overlay are cleared before state is refreshed,
                        // so the editor is usable again even if onDone later does more work.
                        fragment.saving = false;
                        fragment.setOverlayBusy(false);
                        // The fragment adopts the saved snapshot and the new editor state, and its
                        // preferred logo source is copied from groupInfo.logoMode before the label
                        // and preview are redrawn from it.
                        fragment.lastSnapshot = state.snapshot;
                        fragment.assignmentState = groupInfo;
                        fragment.preferredSource = groupInfo.logoMode;
                        fragment.updateLogoModeLabel();
                        fragment.loadLogoPreview();
                        fragment.updateSelectionStates();
                        // The remembered signature is cleared first, so the next updateCandidates
                        // call has no earlier signature to match against.
                        fragment.lastCandidatesSignature = null;
                        fragment.updateCandidates(fragment.candidates);
                        // The stored focus view is taken and cleared, so it is restored at most
                        // once, and the restore is posted to run after the updates above.
                        View focusView = fragment.restoreFocusView;
                        fragment.restoreFocusView = null;
                        if (focusView != null) {
                            focusView.post(new AssignmentEditorFocusRunnable(fragment, focusView, 3));
                        }
                        EpgChannelAssignmentActivity activity = fragment.getEditorActivity();
                        // Changes are recorded only when the listener's id set is non-empty, and
                        // this cast assumes ids is a LinkedHashSet.
                        if (activity != null && ((LinkedHashSet) listener.ids).size() > 0) {
                            activity.recordAssignmentChanges(false, changedPositions);
                        }
                        // onDone is optional and runs last, after all fragment state has been
                        // applied.
                        if (onDone != null) {
                            onDone.run();
                        }
                        break;
                    }
                    case 1: {
                        // kinds nothing builds (DeferredTask2UnbuiltKinds)
                        break;
                    }
                    case 2: {
                        PreferencesFragment fragment = (PreferencesFragment) first;
                        SettingsBackup backup = (SettingsBackup) second;
                        Context context = (Context) third;
                        Uri uri = (Uri) fourth;
                        BackupParserFactory parser = (BackupParserFactory) fifth;
                        Set selection = (Set) sixth;
                        try {
                            // With no backup supplied, the file at uri is parsed first. A parsed
                            // backup goes to the main handler as a DispatchTask and this run ends
                            // without restoring, while a null parse falls through to the full
                            // restore from the same uri.
                            if (backup == null) {
                                SettingsBackup parsed = AppUtils.readSettingsBackup(context, uri, parser);
                                if (parsed != null) {
                                    fragment.postToMainHandlerNow(new DispatchTask(2, fragment, parser, parsed, uri));
                                    return;
                                }
                            }
                            e_2 callback = new e_2(fragment, 28);
                            PlaylistResult result;
                            // A selective restore needs both a backup and a selection, and any
                            // other combination (for example a backup with a null selection)
                            // restores everything from uri.
                            if (backup != null && selection != null) {
                                result = AppUtils.restoreSettings(context, backup, selection, callback, parser);
                            } else {
                                result = BackupRestore.restoreFromUri(context, uri, callback, parser);
                            }
                            // A successful restore posts its PlaylistResult as UiTaskRunnable kind
                            // 22, and every failure below posts a PreferencesAction code instead.
                            fragment.postToMainHandlerNow(new UiTaskRunnable(fragment, result, 22));
                        } catch (InvalidStateException e) {
                            // Invalid state maps to code 16, refusal to 17 and cancellation to 20.
                            fragment.postToMainHandlerNow(new PreferencesAction(fragment, 16));
                        } catch (RestoreRefusedException e) {
                            fragment.postToMainHandlerNow(new PreferencesAction(fragment, 17));
                        } catch (RestoreCancelledException e) {
                            fragment.postToMainHandlerNow(new PreferencesAction(fragment, 20));
                        } catch (Exception e) {
                            // A cancellation may be wrapped in another exception
                            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                                if (cause instanceof RestoreCancelledException) {
                                    fragment.postToMainHandlerNow(new PreferencesAction(fragment, 20));
                                    return;
                                }
                            }
                            // The cause chain held no RestoreCancelledException, so any other
                            // failure maps to code 18.
                            fragment.postToMainHandlerNow(new PreferencesAction(fragment, 18));
                        }
                        break;
                    }
                    case 3: {
                        VideoPlayerActivity activity = (VideoPlayerActivity) first;
                        PlayerSettings state = (PlayerSettings) second;
                        TextView toggleView = (TextView) third;
                        // The last three slots are grouped into the views that are animated
                        // together.
                        View[] views = new View[]{((View) fourth), ((View) fifth), ((View) sixth)};
                        // The overlay flag is inverted and saved before the label, layout and
                        // views follow it. For example, an overlay that was on gives enabled =
                        // false, so the views animate to hidden, and auto-hide is then
                        // rescheduled.
                        boolean enabled = !state.isClockOverlayEnabled();
                        state.setClockOverlayEnabled(enabled);
                        activity.updateToggleLabel(toggleView, enabled);
                        activity.applyOverlayLayout();
                        activity.animateViewsVisibility(enabled, true, views);
                        activity.scheduleAutoHide();
                        break;
                    }
                    case 4: {
                        VideoPlayerActivity activity = (VideoPlayerActivity) first;
                        HashMap headers = (HashMap) second;
                        EpisodeEntity episode = (EpisodeEntity) third;
                        String streamId = (String) fourth;
                        HashMap extraHeaders = (HashMap) fifth;
                        ArrayList episodes = (ArrayList) sixth;
                        // Headers are always updated, but the related list is refreshed only when
                        // the activity currently has a refresher.
                        activity.updateStreamHeaders(headers, streamId, extraHeaders);
                        RelatedItemsAdapter refresher = activity.refresher;
                        if (refresher != null) {
                            refresher.submitItems(episodes, episode, streamId);
                        }
                        break;
                    }
                    case 5: {
                        // active is a one-element array read when the task runs, so clearing
                        // active[0] after posting stops every change below.
                        boolean[] active = (boolean[]) first;
                        Bitmap bitmap = (Bitmap) second;
                        View container = (View) third;
                        View label = (TextView) fourth;
                        ImageView imageView = (ImageView) fifth;
                        FragmentActivity context = (FragmentActivity) sixth;
                        if (active[0]) {
                            // A null bitmap makes the container and label INVISIBLE (their space
                            // is kept) and clears the image, while a bitmap shows all three and
                            // sets the accessibility description. Each view may be null and is
                            // then skipped.
                            boolean hasBitmap = bitmap != null;
                            if (container != null) {
                                container.setVisibility(hasBitmap ? View.VISIBLE : View.INVISIBLE);
                            }

                            if (label != null) {
                                label.setVisibility(hasBitmap ? View.VISIBLE : View.INVISIBLE);
                            }

                            if (imageView != null) {
                                if (hasBitmap) {
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setContentDescription(context.getString(R.string.diagnostics_qr_content_description));
                                    imageView.setVisibility(View.VISIBLE);
                                } else {
                                    imageView.setImageDrawable(null);
                                    imageView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        break;
                    }
                    default: {
                        // kinds nothing builds (DeferredTask2UnbuiltKinds)
                        break;
                    }
                }
    }
}
