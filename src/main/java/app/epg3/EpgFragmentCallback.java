/*
 * Bundles several callback interfaces for one EpgFragment, and the int kind given to the
 * constructor chooses what each method does. An activity result either clears the awaited
 * recording and reveals the new recording in the My Wave panel, or merges channel-editor changes
 * into the fragment and posts a refresh task. The other methods supply the grid view, clear dialog
 * flags on cancel and report the outcome of a PIN check. Apart from the button and field passed to
 * onSourceEdit, every piece of state it changes lives on the fragment.
 */
package app.epg3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.core.DeviceLoad;
import app.playback.Condition;
import app.jalmevan.TaskRunner;
import app.ui2.CancelCallback;
import app.ui2.SourceEditCallback;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wavetvplayer.R;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import kotlin.ranges.RangesKt;
import lastSession.ActionCodes;

/**
 * Callbacks bound to an {@link EpgFragment}; {@code kind} picks the branch each callback runs.
 */
public final class EpgFragmentCallback implements ListItemMarker, ActivityResultCallback,
        Condition, CancelCallback, SourceEditCallback, app.remote.OverlayConfig {

    /**
     * run answers false (its menu-entry kinds are set apart in EpgFragmentCallbackUnbuiltKinds).
     * onActivityResult treats 1 as a recording result and anything else as a channel editor
     * result. onCancelled treats 21 as the first dialog and anything else as the second.
     */
    public final int kind;
    public final EpgFragment fragment;

    public EpgFragmentCallback(EpgFragment fragment, int mode) {
        this.fragment = fragment;
        this.kind = mode;
    }

    /** The menu entry actions (modes 10 to 20) are set apart in EpgFragmentCallbackUnbuiltKinds. */
    @Override
    public boolean run() {
        return false; // kinds nothing builds
    }

    @Override
    public void onActivityResult(Object activityResult) {
        ActivityResult result = (ActivityResult) activityResult;
        if (kind == 1) { // recording result
            // The editor createRecording opened has returned, whatever its result.
            fragment.awaitedRecordingPlaylistId = -1L;
            if (result.getResultCode() == Activity.RESULT_OK) {
                // A missing intent or a missing extra yields -1, and only ids above 0 are shown.
                Intent intent = result.getData();
                long recordingId = intent != null
                        ? intent.getLongExtra("extra_recording_id", -1L) : -1L;
                if (recordingId > 0L) {
                    TvMyWaveFragment myWave = fragment.getTvMyWaveFragment();
                    if (myWave != null) myWave.showRecording(recordingId);
                }
            }
        } else { // channel editor result
            Intent intent = result.getData();
            int resultCode = result.getResultCode();
            // When the extra or the whole intent is absent, the fragment's own playlist id is
            // used, so the result counts as matching.
            long resultPlaylistId = intent != null
                    ? intent.getLongExtra("extra_epg_playlist_id", fragment.epgPlaylistId) : fragment.epgPlaylistId;
            boolean resultPlaylistMatches = resultPlaylistId == fragment.epgPlaylistId;
            if (resultPlaylistMatches && intent != null) {
                int[] changedIds = intent.getIntArrayExtra("extra_changed_local_channel_ids");
                if (changedIds != null) {
                    for (int channelId : changedIds) {
                        // Only positive ids are kept, widened to long; 0 and negative ids are
                        // dropped.
                        if (channelId > 0) fragment.changedLocalChannelIds.add((long) channelId);
                    }
                }
            }
            // Once true, the flag stays true. With a matching playlist it becomes true if the
            // intent asks for a visible refresh, or if the result is OK and carries no changed-ids
            // list. For example, an OK result with changed ids [4, 9] and no refresh extra records
            // the ids but leaves the flag as it was.
            fragment.visibleRefreshRequired = fragment.visibleRefreshRequired || (resultPlaylistMatches
                    && ((intent != null && intent.getBooleanExtra(
                    "extra_epg_visible_refresh_required", false))
                    || resultCode == Activity.RESULT_OK
                    && (intent == null || !intent.hasExtra(
                    "extra_changed_local_channel_ids"))));
            // A successful edit for a different playlist forces the refresh, because its ids were
            // not merged above.
            if (resultCode == Activity.RESULT_OK && !resultPlaylistMatches) {
                fragment.visibleRefreshRequired = true;
            }
            fragment.resultPending = false;
            fragment.lastBusyAt = DeviceLoad.lastBusyAt.get();
            View view = fragment.getView();
            if (view != null) {
                // Posting defers EpgFragmentTask kind 1 to the view's message queue until this
                // callback returns; with no view, the task is not scheduled.
                view.post(new EpgFragmentTask(fragment, 1));
            }
        }
    }

    /**
     * The view the raised My Wave panel clips (kind 1): the guide grid. Other kinds hand no view.
     */
    @Override
    public View invoke() {
        if (kind == 1) {
            return fragment.gridContainer;
        }
        // kinds that hand no view
        return null;
    }

    @Override
    public void onCancelled() {
        // Each kind resets only its own flag; kind 21 never touches secondDialogShowing.
        if (kind == 21) {
            fragment.dialogShowing = false;
        } else {
            fragment.secondDialogShowing = false;
        }
    }

    @Override
    public void onSourceEdit(int code, TaskRunner runner,
            Button button, EditText field) {
        if (code == 0) {
            throw null;
        }
        // ActionCodes.ordinal maps the raw code to a branch; 0 and any unlisted value both show
        // the generic PIN error.
        switch (ActionCodes.ordinal(code)) {
            case 1:
                kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment, R.string.error_pin_not_configured,
                        fragment.requireContext(), 1);
                // Every branch re-enables the button before returning, so another attempt is
                // possible.
                button.setEnabled(true);
                return;
            case 2:
                kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment, R.string.error_pin_inactive,
                        fragment.requireContext(), 1);
                button.setEnabled(true);
                return;
            case 3:
                // Only the incorrect-PIN case also marks the input field with an error, and it
                // passes 0 rather than 1 as the helper's last argument.
                field.setError(fragment.getString(R.string.error_pin_incorrect));
                kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment, R.string.error_pin_incorrect,
                        fragment.requireContext(), 0);
                button.setEnabled(true);
                return;
            case 0:
            default:
                kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment, R.string.error_pin_generic,
                        fragment.requireContext(), 1);
                button.setEnabled(true);
                return;
        }
    }
}
