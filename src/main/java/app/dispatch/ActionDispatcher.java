package app.dispatch;

import android.content.Context;

import app.core.PlaylistCloner;
import app.recording.PlaybackHolder;
import app.recording.QuickRecordingRequest;
import app.recording.RecordingDestinations;
import app.recording.RecordingDraft;
import app.sports.SportsEventMatchGroup;
import app.sports.SportsGroupAdapter;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.TvRecordingEditorActivity;
import com.albevo.wavetvplayer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 callbacks over two captured values, selected by kind:
 * 7 is the size getter of a recording written to a storage-access document (context, document);
 * 18 saves the edited recording once folder access is settled (editor activity, draft);
 * 4 is a sports match row's D-pad left key (adapter, match group): the adapter's match handler binds
 * the group to the preview and moves focus there; its Boolean result tells whether the key was used.
 * 16 is the guide player's record button (guide, record control): the live programme playing is
 * recorded on the control; FALSE when nothing live with a programme plays.
 * 17 is the gate of the navigator refresh's deferred update (guide, navigator panel; EpgRefreshCoroutine hands it
 * to EpgUpdateTask, which unboxes it): TRUE while that panel is still the guide's navigator panel.
 */
public final class ActionDispatcher implements Function0 {
    public final Object first;
    public final Object second;
    public final int kind;

    public ActionDispatcher(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 4: {
                SportsGroupAdapter adapter = (SportsGroupAdapter) first;
                return adapter.itemClickHandler.invoke((SportsEventMatchGroup) second);
            }
            case 7: {
                // Bytes written to the document so far, read from its provider like a MediaStore
                // recording's size.
                Context context = (Context) first;
                PlaylistCloner document = (PlaylistCloner) second;
                return RecordingDestinations.getFileSize(context, document.getUri());
            }
            case 16: {
                EpgFragment fragment = (EpgFragment) first;
                QuickRecordingRequest request = fragment.playingRecordingRequest();
                if (request == null) {
                    fragment.showToast(R.string.recording_error_invalid_context);
                    return Boolean.FALSE;
                }
                ((PlaybackHolder) second).record(request);
                return Boolean.TRUE;
            }
            case 17: {
                EpgFragment fragment = (EpgFragment) first;
                return Boolean.valueOf(fragment.navigatorPanel == second);
            }
            case 18: {
                TvRecordingEditorActivity activity = (TvRecordingEditorActivity) first;
                activity.saveEditedRecording((RecordingDraft) second);
                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
