/*
 * Handles three editor callbacks chosen by kind, and each returns Unit. Kind 0 takes an SmbConfig:
 * an enabled config saves the draft at once, while a null or disabled one first runs
 * ensureFolderAccess on recordingFolder and passes the draft inside an ActionDispatcher. Kind 1
 * takes a GroupChoice and every other kind takes a PlaylistEntity. Both compare the choice against
 * the draft captured at construction. On a change, they launch a coroutine in the activity's
 * lifecycle scope using the activity's current draft.
 */
package app.epg3;

import com.albevo.wave_iptv.TvRecordingEditorActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import coroutines.CoroutineLauncher;
import app.dispatch.ActionDispatcher;
import app.callbacks2.RecordingSuspendLambda;
import app.recording.RecordingDraft;
import app.recording.SmbConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callbacks of {@link TvRecordingEditorActivity}: the storage check before saving, a changed
 * group selection and a changed playlist selection.
 */
public final class RecordingEditorCallback3 implements Function1 {

    public final int kind;

    public final TvRecordingEditorActivity activity;

    public final RecordingDraft draft;

    /**
     * The two-argument constructor always gives kind 0. The three-argument one takes the draft
     * first and accepts any kind.
     */
    public RecordingEditorCallback3(TvRecordingEditorActivity tvRecordingEditorActivity, RecordingDraft recordingDraft) {
        this.kind = 0;
        this.activity = tvRecordingEditorActivity;
        this.draft = recordingDraft;
    }

    public RecordingEditorCallback3(RecordingDraft recordingDraft, TvRecordingEditorActivity tvRecordingEditorActivity, int kind) {
        this.kind = kind;
        this.draft = recordingDraft;
        this.activity = tvRecordingEditorActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        RecordingDraft recordingDraft = this.draft;
        TvRecordingEditorActivity tvRecordingEditorActivity = this.activity;
        switch (i) {
            case 0:
                SmbConfig smbConfig = (SmbConfig) obj;
                // A null config falls through to the folder-access path, the same as a disabled
                // one.
                if (smbConfig != null) {
                    int requestCode = TvRecordingEditorActivity.DEFAULT_FLAGS;
                    if (smbConfig.getEnabled()) {
                        tvRecordingEditorActivity.saveEditedRecording(recordingDraft);
                        return Unit.INSTANCE;
                    }
                }
                tvRecordingEditorActivity.ensureFolderAccess(tvRecordingEditorActivity.recordingFolder, new ActionDispatcher(tvRecordingEditorActivity, recordingDraft, 18));
                return Unit.INSTANCE;
            case 1:
                GroupChoice programData = (GroupChoice) obj;
                long groupId = programData.getId();
                // The selection counts as changed if either the id or the custom flag differs. For
                // example, id 5 with custom true against a draft holding id 5 with custom false
                // still launches the update.
                if (groupId != recordingDraft.getGroupId() || programData.isCustom() != recordingDraft.isCustomGroupContext()) {
                    RecordingDraft currentDraft = tvRecordingEditorActivity.getRecordingDraft();
                    // A group id of -999 goes ahead only while hasActiveSubscription returns true.
                    // Any other id needs only a non-null current draft.
                    if (currentDraft != null && (groupId != -999L || tvRecordingEditorActivity.hasActiveSubscription())) {
                        // The change is detected against the captured draft, but the coroutine
                        // receives the draft the activity holds now, together with the chosen
                        // group.
                        CoroutineLauncher.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(tvRecordingEditorActivity), null,
                                new androidx.lifecycle.SharedSuspendLambda(tvRecordingEditorActivity, currentDraft, programData, null, 20), 3);
                    }
                }
                return Unit.INSTANCE;
            default:
                long playlistId = ((PlaylistEntity) obj).playlistId;
                // Only the playlist id is compared. Choosing the playlist that is already in the
                // draft does nothing.
                if (playlistId != recordingDraft.getPlaylistId()) {
                    RecordingDraft currentDraft2 = tvRecordingEditorActivity.getRecordingDraft();
                    if (currentDraft2 != null) {
                        CoroutineLauncher.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(tvRecordingEditorActivity), null,
                                new RecordingSuspendLambda(tvRecordingEditorActivity, currentDraft2, playlistId, 6), 3);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
