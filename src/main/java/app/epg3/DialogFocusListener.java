/*
 * On show, queues a DeferredTargetRunnable (kind 1) on the list view. It then either moves focus
 * straight into the edit text or, when focusEdit is false, queues a SerieUpdateTask (kind 17) with
 * the item list on the same view, behind the first task.
 */
package app.epg3;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.albevo.wave_iptv.TvRecordingEditorActivity;

import java.util.List;

public final class DialogFocusListener implements DialogInterface.OnShowListener {
    public final ListView listView;
    public final boolean focusEdit;
    public final EditText editText;
    public final List items;

    public DialogFocusListener(ListView listView, boolean focusEdit, EditText editText, List items) {
        this.listView = listView;
        this.focusEdit = focusEdit;
        this.editText = editText;
        this.items = items;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        int flags = TvRecordingEditorActivity.DEFAULT_FLAGS;
        View view = this.listView;
        // Queued first, so on the same view it runs ahead of the SerieUpdateTask posted below.
        view.post(new DeferredTargetRunnable(view, 1));
        if (this.focusEdit) {
            // requestFocus acts at once, before either posted runnable has run.
            this.editText.requestFocus();
        } else {
            view.post(new SerieUpdateTask(view, this.items, 17));
        }
    }
}
