/*
 * Saves one visibility value for a list of entries in a group, then tells the app and the
 * fragment. It checks premium access before and after saving, and stops early if access is
 * missing. It then sends a local ACTION_GROUP_VISIBILITY_CHANGED broadcast and runs
 * VisibilityUpdateRunnable on the activity's UI thread. On each early exit, it either posts a
 * ParentalPinRunnable with an exit code to toggleAllButton or, if there is no button, clears
 * loading itself. Exceptions, including ones from the sync, go to a separate error path.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;

public final class VisibilityRefreshTask implements Runnable {
    public final GroupVisibilityListFragment fragment;
    public final boolean showLoading;
    public final ArrayList entries;
    public final long groupId;
    public final boolean visible;
    public final long version;
    public final Context context;

    public VisibilityRefreshTask(GroupVisibilityListFragment fragment, boolean showLoading,
                                  ArrayList entries, long groupId,
                                  boolean visible, long version, Context context) {
        this.fragment = fragment;
        this.showLoading = showLoading;
        this.entries = entries;
        this.groupId = groupId;
        this.visible = visible;
        this.version = version;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            GroupVisibilityListFragment f = fragment;
            // Without access, nothing is saved: loading is cleared and code 3 is posted to the
            // button if it exists.
            if (!f.hasPremiumAccess()) {
                f.loading = false;
                if (f.toggleAllButton != null) {
                    f.toggleAllButton.post(new ParentalPinRunnable(f, showLoading, 3));
                }
                return;
            }

            // Each entry must be an ItemSnapshot, and each becomes an entity with the same groupId
            // and visible value. A cast failure lands in the catch below.
            java.util.ArrayList list = new java.util.ArrayList(entries.size());
            for (Object entry : entries) {
                ItemSnapshot snap = (ItemSnapshot) entry;
                list.add(new GroupVisibilityEntity(groupId, snap.id, visible));
            }

            // An empty entry list skips the sync but still broadcasts and updates the UI.
            if (!list.isEmpty()) {
                new app.sync3.GroupSyncCoordinator(f.database)
                        .syncGroupsForUser(list, groupId, version);
            }

            // Access may have been revoked while the entries were being saved.
            if (!f.hasPremiumAccess()) {
                f.loading = false;
                if (f.toggleAllButton != null) {
                    f.toggleAllButton.post(new ParentalPinRunnable(f, showLoading, 3));
                }
                return;
            }

            Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED");
            // The broadcast uses the application context, so it does not depend on the fragment's
            // own context.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext())
                    .sendBroadcast(intent);

            // If the fragment is detached, it posts code 0 to the button, or clears loading if the
            // button is gone.
            if (!f.isAdded() || f.getActivity() == null) {
                if (f.toggleAllButton != null) {
                    f.toggleAllButton.post(new ParentalPinRunnable(f, showLoading, 0));
                } else {
                    f.loading = false;
                }
                return;
            }

            f.getActivity().runOnUiThread(
                    new VisibilityUpdateRunnable(f, showLoading, groupId, version, visible));
        } catch (Exception e) {
            // With an activity, the error goes to ResultRunnable on the UI thread. Otherwise it
            // posts code 1 to the button, or clears loading.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(
                        new androidx.fragment.app.ResultRunnable(fragment, context, showLoading, 16));
                return;
            }
            if (fragment.toggleAllButton != null) {
                fragment.toggleAllButton.post(new ParentalPinRunnable(fragment, showLoading, 1));
            } else {
                fragment.loading = false;
            }
        }
    }
}
