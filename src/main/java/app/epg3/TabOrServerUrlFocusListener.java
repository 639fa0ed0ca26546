/*
 * Reacts to focus changes in two ways, chosen by kind. Kind 0 treats first as a
 * ContentMoreInfoActivity and second as a tab button, switching to tab index on focus gain. Any
 * other kind treats them as a ServerUrlViewHolder and its ServerUrlEntry and records the focused
 * entry. Losing focus changes nothing in either kind.
 */
package app.epg3;

import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import app.adapters.ServerUrlEntry;
import app.adapters.ServerUrlViewHolder;

public final class TabOrServerUrlFocusListener implements android.view.View.OnFocusChangeListener {

    public final int kind;
    public final Object first;
    public final Object second;
    public final int index;

    public TabOrServerUrlFocusListener(Object first, Object second, int index, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                ContentMoreInfoActivity activity = (ContentMoreInfoActivity)this.first;
                Button defaultButton = (Button)this.second;
                if (hasFocus) {
                    // A pending selection blocks the switch, so the current tab stays put while
                    // one is in progress.
                    if (activity.selection.pending == null) {
                        activity.highlightButton(defaultButton);
                        activity.selectTab(this.index);
                        View container = activity.rootContainer;
                        if (container != null) {
                            // The follow-up action is posted to rootContainer's queue, and skipped
                            // when the container is null.
                            container.post(new UiActionTask(activity, defaultButton, 7));
                        }
                    }
                } else {
                    int ignored = ContentMoreInfoActivity.focusedIndex;
                }
                break;
            default:
                ServerUrlViewHolder holder = (ServerUrlViewHolder)this.first;
                ServerUrlEntry entry = (ServerUrlEntry)this.second;
                if (hasFocus) {
                    // The same id and index go to both adapter and activity, so the latest focused
                    // row always overwrites the previous one.
                    holder.adapter.selectedId = entry.id;
                    holder.adapter.defaultViewType = this.index;
                    holder.adapter.activity.lastFocusedEntryId = entry.id;
                    holder.adapter.activity.lastFocusTarget = this.index;
                }
        }

    }

}
