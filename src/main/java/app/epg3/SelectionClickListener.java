/*
 * Handles dialog button clicks for GroupListFragment, with kind selecting the action. Kind 0 runs
 * only if ensureAccess passes: it gathers the ids of every selected GroupItem in the fragment's
 * items. If there are any, it passes them with persist_userId and persist_playlistId to
 * dbWriteExecutor as a TwoIdTaskRunnable of kind 15. Any other kind moves focus on through
 * focusNextButton.
 */
package app.epg3;

import android.content.DialogInterface;

import androidx.media3.exoplayer.audio.TwoIdTaskRunnable;
import com.albevo.wave_iptv.GroupListFragment;

import java.util.HashSet;
import java.util.Iterator;

public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GroupListFragment fragment;

    public SelectionClickListener(GroupListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                GroupListFragment fragment = this.fragment;
                if (fragment.ensureAccess()) {
                    // Collect the ids of the selected groups
                    HashSet groupIds = new HashSet();
                    Iterator iterator = fragment.items.iterator();

                    while (iterator.hasNext()) {
                        GroupItem example = (GroupItem) iterator.next();
                        if (example.selected) {
                            groupIds.add(example.id);
                        }
                    }

                    // With nothing selected, no write task is queued.
                    if (!groupIds.isEmpty()) {
                        long categoryId = fragment.persist_userId;
                        long playlistId = fragment.persist_playlistId;
                        // The persist ids are read here, before the write is handed to
                        // dbWriteExecutor.
                        fragment.dbWriteExecutor.execute(new TwoIdTaskRunnable(fragment, groupIds, categoryId, playlistId, 15));
                    }
                }

                return;
            }
            default: {
                this.fragment.focusNextButton();
                return;
            }
        }
    }
}
