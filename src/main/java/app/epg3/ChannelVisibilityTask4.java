/*
 * Renames a channel in two steps chosen by kind. Kind 0 writes the new name through the fragment's
 * DAO, broadcasts a metadata change and, if the fragment is still added, posts a kind 1 copy of
 * itself to the UI thread. Kind 1 updates the in-memory entry and refreshes the row and the reset
 * buttons. Neither step does anything unless the fragment reports premium.
 */
package app.epg3;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelVisibilityTask4 implements Runnable {

    public final int kind;
    public final ChannelVisibilityItem entry;
    public final String value;
    public final ChannelVisibilityListFragment fragment;
    public final int position;

    public ChannelVisibilityTask4(ChannelVisibilityListFragment fragment, ChannelVisibilityItem entry, String value, int position, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.entry = entry;
        this.value = value;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ChannelVisibilityListFragment fragment = this.fragment;
                if (fragment.isPremium()) {
                    // The stored name is keyed by user id, channel id and playlist id.
                    fragment.chaineTvDao.updateName(value, fragment.userId, entry.id, fragment.playlistId);
                    if (fragment.isPremium()) {
                        fragment.broadcastMetadataChanged();
                        // The isAdded check guards requireActivity, which throws once the fragment
                        // is no longer attached.
                        if (fragment.isAdded()) {
                            // Apply the change to the list on the UI thread
                            Runnable r = new ChannelVisibilityTask4(fragment, entry, value, position, 1);
                            fragment.requireActivity().runOnUiThread(r);
                        }
                    }
                }
                break;
            }
            default: {
                ChannelVisibilityListFragment fragment = this.fragment;
                if (fragment.isPremium()) {
                    entry.displayName = value;
                    // displayName and customName are both set before the row is redrawn, so the
                    // rebind sees the new name and the changed-name flag together.
                    entry.customName = true;
                    // Only the row at position is rebound, so position must still match the
                    // entry's place in the adapter.
                    fragment.adapter.notifyItemChanged(position);

                    fragment.updateResetButtons();
                    fragment.showDefaultHelp();
                }
                break;
            }
        }
    }
}
