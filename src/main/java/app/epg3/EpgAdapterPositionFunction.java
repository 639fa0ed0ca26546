/*
 * Returns, boxed as an Object, the position of a group in the sidebar adapter, or -1 when it can't
 * answer. It looks up a position only while the fragment's group list is visible and the
 * RecyclerView still shows this same adapter instance.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;

/** Position du groupe recherché dans l'adaptateur du [RecyclerView], ou -1. */
public final class EpgAdapterPositionFunction implements Function0<Object> {
    public final EpgFragment fragment;
    public final RecyclerView recyclerView;
    public final SidebarGroupListAdapter adapter;
    public final Long playlistId;
    public final long groupId;

    public EpgAdapterPositionFunction(EpgFragment fragment, RecyclerView recyclerView, SidebarGroupListAdapter adapter, Long playlistId, long groupId) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.playlistId = playlistId;
        this.groupId = groupId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int position;
        if (this.fragment.groupListVisible) {
            RecyclerView.Adapter<?> currentAdapter = this.recyclerView.getAdapter();
            if (currentAdapter == this.adapter) {
                Long playlist = this.playlistId;
                // With a playlistId the group is matched within that playlist; a null playlistId
                // searches by groupId alone.
                position = playlist != null ? this.adapter.indexOfGroupInPlaylist(playlist.longValue(), this.groupId) : this.adapter.indexOfGroup(this.groupId);
            } else {
                position = -1;
            }
        } else {
            position = -1;
        }
        return position;
    }
}
