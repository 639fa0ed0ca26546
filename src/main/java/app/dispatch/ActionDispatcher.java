package app.dispatch;

import android.content.Context;

import app.core.PlaylistCloner;
import app.recording.RecordingDestinations;
import app.recording.RecordingDraft;
import app.sports.SportsEventMatchGroup;
import app.sports.SportsGroupAdapter;

import com.albevo.wave_iptv.TvRecordingEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 callbacks over two captured values, selected by kind:
 * 7 is the size getter of a recording written to a storage-access document (context, document);
 * 18 saves the edited recording once folder access is settled (editor activity, draft);
 * 4 is a sports match row's D-pad left key (adapter, match group): the adapter's match handler binds
 * the group to the preview and moves focus there; its Boolean result tells whether the key was used.
 * Kinds 16 (record button), 17 (guide panel) have no body yet: their callers don't show what they
 * do, so they do nothing.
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
