/*
 * Handles a dialog button for ChannelVisibilityListFragment. Modes 0 and 2 start background work
 * on the fragment's executor only when isPremium is true; mode 1 and any other value dismiss the
 * dialog.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelDialogClickListener(ChannelVisibilityListFragment channelVisibilityListFragment, int mode) {
        this.mode = mode;
        this.fragment = channelVisibilityListFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0: {
                ChannelVisibilityListFragment fragment = this.fragment;
                if (fragment.isPremium()) {
                    // Reordering is cancelled on the click path before the background task is
                    // queued. The user and playlist ids are read now, so the task gets the values
                    // current at the click.
                    fragment.cancelReorder(true);
                    long j = fragment.userId;
                    long j2 = fragment.playlistId;
                    fragment.executor.execute(new androidx.media3.exoplayer.source.preload.BackgroundTask(1, j, j2, fragment));
                }
                return;
            }
            case 1:
                dialogInterface.dismiss();
                return;
            case 2: {
                ChannelVisibilityListFragment fragment = this.fragment;
                if (fragment.isPremium()) {
                    // Unlike mode 0, this mode cancels no reorder.
                    fragment.executor.execute(new ChannelVisibilityListTask(fragment, 1));
                }
                return;
            }
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
