/*
 * Turns results from folder pickers and permission requests into actions on
 * TvRecordingEditorActivity. Folder results become a path, which goes to ensureFolderAccess with a
 * DispatchFunction built from that path. Permission results take the activity's stored pending
 * action and clear its field before deciding whether to run it, so each stored action is run at
 * most once.
 */
package app.epg3;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;

import com.albevo.wave_iptv.TvRecordingEditorActivity;
import com.albevo.wavetvplayer.R;

import java.util.Iterator;

import dispatch.DispatchFunction;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import app.core.PlaylistUtils;

/**
 * One callback serves several result sources. requestKind picks the branch in onActivityResult,
 * while onFragmentResult ignores it and always runs the save action.
 */
public final class RecordingEditorResultCallback implements androidx.activity.result.ActivityResultCallback, androidx.fragment.app.FragmentResultListener {
    public final int requestKind;
    public final TvRecordingEditorActivity activity;

    public RecordingEditorResultCallback(TvRecordingEditorActivity activity, int requestKind) {
        this.requestKind = requestKind;
        this.activity = activity;
    }

    /**
     * requestKey and result are ignored, so every fragment result leads to the same runBusyAction
     * call.
     */
    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        int flags = TvRecordingEditorActivity.DEFAULT_FLAGS;
        // Hands runBusyAction the SMB load-failed message and two follow-up callbacks.
        this.activity.runBusyAction(R.string.recording_smb_load_failed, new TvRecordingEditorFunction(activity, 0), new RecordingEditorCallback(this.activity, 1));
    }

    @Override
    public final void onActivityResult(Object obj) {
        String path;
        switch (this.requestKind) {
            // Kinds 0, 1 and 2 take a Uri result and handle it the same way. The DispatchFunction
            // gets the path and no intent.
            case 0:
                Uri uri = (Uri) obj;
                int i = TvRecordingEditorActivity.DEFAULT_FLAGS;
                // A null Uri, or a Uri that uriToPath turns into null, ends the call with no
                // action.
                path = uri != null ? TvRecordingEditorActivity.uriToPath(uri) : null;
                if (path != null) {
                    this.activity.ensureFolderAccess(path, new DispatchFunction(this.activity, path, null, 7));
                    break;
                }
                break;
            case 1:
                Uri uri2 = (Uri) obj;
                int i2 = TvRecordingEditorActivity.DEFAULT_FLAGS;
                path = uri2 != null ? TvRecordingEditorActivity.uriToPath(uri2) : null;
                if (path != null) {
                    this.activity.ensureFolderAccess(path, new DispatchFunction(this.activity, path, null, 7));
                    break;
                }
                break;
            case 2:
                Uri uri3 = (Uri) obj;
                int i3 = TvRecordingEditorActivity.DEFAULT_FLAGS;
                path = uri3 != null ? TvRecordingEditorActivity.uriToPath(uri3) : null;
                if (path != null) {
                    this.activity.ensureFolderAccess(path, new DispatchFunction(this.activity, path, null, 7));
                    break;
                }
                break;
            case 3:
                androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) obj;
                int i4 = TvRecordingEditorActivity.DEFAULT_FLAGS;
                // Kind 3 takes a full ActivityResult. Its intent may be null, and so may the
                // intent's Uri.
                Intent intent = activityResult.getData();
                Uri data = intent != null ? intent.getData() : null;
                if (data == null) {
                    // Some file pickers return the chosen folder as an extra instead of a Uri
                    Iterator it = CollectionsKt.listOf(new String[]{"org.openintents.extra.ABSOLUTE_PATH", "absolute_path", "selected_path", "path", "folder", "directory"}).iterator();
                    // Keys are tried in list order, and the first value that is not blank after
                    // trimming wins. For example, extras with path ' /mnt/rec ' and folder '/x'
                    // give '/mnt/rec'. With no intent, no extras or no match, path stays null.
                    while (true) {
                        if (!it.hasNext()) {
                            path = null;
                            break;
                        }
                        String key = (String) it.next();
                        BaseBundle extras = intent != null ? intent.getExtras() : null;
                        String value = extras != null ? extras.getString(key) : null;
                        String candidate = value != null ? StringsKt.trim(value).toString() : "";
                        if (!StringsKt.isBlank(candidate)) {
                            path = candidate;
                            break;
                        }
                    }
                } else {
                    path = TvRecordingEditorActivity.uriToPath(data);
                }
                if (path != null) {
                    // Unlike kinds 0 to 2, kind 3 passes the result intent along with the path.
                    this.activity.ensureFolderAccess(path, new DispatchFunction(this.activity, path, intent, 7));
                    break;
                }
                break;
            case 4:
                androidx.activity.result.ActivityResult activityResult2 = (androidx.activity.result.ActivityResult) obj;
                int i5 = TvRecordingEditorActivity.DEFAULT_FLAGS;
                // Kind 4 ignores the ActivityResult's contents and checks hasAllFilesAccess
                // instead.
                Function0 pendingAction = this.activity.pendingPermissionAction;
                this.activity.pendingPermissionAction = null;
                if (TvRecordingEditorActivity.hasAllFilesAccess()) {
                    if (pendingAction != null) {
                        pendingAction.invoke();
                        break;
                    }
                } else if (pendingAction != null) {
                    PlaylistUtils.makeToast(this.activity, R.string.recording_all_files_permission_denied, 0).show();
                    break;
                }
                break;
            default:
                // Other kinds expect a Boolean grant. Unlike kind 4, a denial here always shows a
                // toast, even when no action was stored.
                boolean granted = ((Boolean) obj).booleanValue();
                Function0 settleAction = this.activity.afterSettleAction;
                this.activity.afterSettleAction = null;
                if (granted) {
                    if (settleAction != null) {
                        settleAction.invoke();
                        break;
                    }
                } else {
                    PlaylistUtils.makeToast(this.activity, R.string.recording_storage_permission_denied, 0).show();
                    break;
                }
                break;
        }
    }
}
