package app.onboarding.callbacks;

import android.view.View;

import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.model.ChannelAssignment;
import app.dispatch.MixedListAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object extra;

    /**
     * Builds kind 1; when flag is true, every click is a no-op.
     */
    public ViewClickListener(MixedListAdapter mixedListAdapter, boolean bl, ChannelAssignment fetchOptions) {
        this.kind = 1;
        this.target = mixedListAdapter;
        this.flag = bl;
        this.extra = fetchOptions;
    }

    @Override
    public final void onClick(View view) {
        int n = this.kind;
        Object object = this.extra;
        boolean bl = this.flag;
        Object object2 = this.target;
        switch (n) {
            default: {
                // Clicks are also ignored while the fragment's applying field is true.
                if (bl) return;
                android.support.v4.media.e_2 fragmentHolder = ((MixedListAdapter)object2).getPickerCallback();
                int page = ((ChannelAssignment)object).channelId;
                EpgChannelAssignmentCatalogFragment fragment = (EpgChannelAssignmentCatalogFragment)fragmentHolder.target;
                Set selectedIds = fragment.selectedEpgIds;
                if (fragment.applying) return;
                // toggle the selection of this item
                if (!selectedIds.add(page)) {
                    // Set.add returns false for an id already present, so a second click on the
                    // same row removes it.
                    selectedIds.remove(page);
                }
                MixedListAdapter adapter = fragment.pickerAdapter;
                // A new set is passed, so later toggles on the fragment's set do not change what
                // the adapter holds until the next call.
                adapter.setSelectedIds(new HashSet<Integer>(selectedIds));
                List items = adapter.getItems();
                int index = 0;
                // Finds the row whose channelId matches. If none matches, no row is redrawn but the
                // summary still updates.
                while (true) {
                    if (index >= items.size()) {
                        index = -1;
                        break;
                    }
                    if (((ChannelAssignment)items.get(index)).channelId == page) {
                        break;
                    }
                    ++index;
                }
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                fragment.updatePickerSummary();
                return;
            }
            case 0: 
        }
        AppIntroActivity appIntroActivity = (AppIntroActivity)object2;
        AlertDialog alertDialog2 = (AlertDialog)object;
        alertDialog2.dismiss();
        // Clearing errors is best effort: an exception here is swallowed, so the import can still
        // be cancelled below.
        try {
            ConnectionMenuSlideFragment connectionMenuFragment = appIntroActivity.connectionMenuFragment;
            if (connectionMenuFragment != null) {
                connectionMenuFragment.clearAllErrors();
            }
        } catch (Exception exception) {}
        if (!bl) return;
        // cancelImport runs only when flag is true and the connection menu fragment exists.
        if (appIntroActivity.connectionMenuFragment == null) return;
        appIntroActivity.cancelImport();
    }

    /**
     * Builds kind 0; flag decides whether closing the dialog also cancels the import.
     */
    public ViewClickListener(AppIntroActivity appIntroActivity, AlertDialog alertDialog2, boolean bl) {
        this.kind = 0;
        this.target = appIntroActivity;
        this.extra = alertDialog2;
        this.flag = bl;
    }
}
