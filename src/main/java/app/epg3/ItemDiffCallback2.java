package app.epg3;

import app.playlist.PlaylistSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Kind 0 compares EpisodeItem, kind 1 RelatedItem and any other kind PlaylistSelection.
 */
public final class ItemDiffCallback2 extends androidx.recyclerview.widget.DiffUtil.Callback {

    public final int kind;

    public final ArrayList newItems;
    public final List oldItems;

    /**
     * This constructor always uses kind 2 and takes the new list first.
     */
    public ItemDiffCallback2(ArrayList newItems, List oldItems) {
        super();
        this.kind = 2;
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    public ItemDiffCallback2(List oldItems, ArrayList newItems, int kind) {
        super();
        this.kind = kind;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    /**
     * Kinds 0 and 1 count oldItems here, while kind 2 counts newItems. k() mirrors this, so for
     * kind 2 the two lists trade roles throughout.
     */
    @Override
    public final int getOldListSize() {
        switch (this.kind) {
            case 0:
                return this.oldItems.size();
            case 1:
                return this.oldItems.size();
            default:
                return this.newItems.size();
        }
    }

    @Override
    public final int getNewListSize() {
        switch (this.kind) {
            case 0:
                return this.newItems.size();
            case 1:
                return this.newItems.size();
            default:
                return this.oldItems.size();
        }
    }

    /**
     * Kinds 0 and 1 match by id using equals, so the old item's id must not be null. Kind 2
     * matches by playlist id.
     */
    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        switch (this.kind) {
            case 0:
                return ((EpisodeItem)this.oldItems.get(oldItemPosition)).id.equals(((EpisodeItem)this.newItems.get(newItemPosition)).id);
            case 1:
                return ((RelatedItem)this.oldItems.get(oldItemPosition)).id == ((RelatedItem)this.newItems.get(newItemPosition)).id;
            default:
                // For kind 2 the first position indexes newItems and the second oldItems, in line
                // with l() and k().
                return ((PlaylistSelection)this.newItems.get(oldItemPosition)).playlist.getPlaylistId() == ((PlaylistSelection)this.oldItems.get(newItemPosition)).playlist.getPlaylistId();
        }
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        switch (this.kind) {
            case 0:
                EpisodeItem oldItem = (EpisodeItem)this.oldItems.get(oldItemPosition);
                EpisodeItem newItem = (EpisodeItem)this.newItems.get(newItemPosition);
                // title and subtitle use equals and must not be null on the old item; imageUrl may
                // be null.
                return oldItem.title.equals(newItem.title) && oldItem.subtitle.equals(newItem.subtitle) && Objects.equals(oldItem.imageUrl, newItem.imageUrl) && oldItem.position == newItem.position && oldItem.duration == newItem.duration && oldItem.watched == newItem.watched && oldItem.favorite == newItem.favorite && oldItem.hidden == newItem.hidden;
            case 1:
                RelatedItem oldItem1 = (RelatedItem)this.oldItems.get(oldItemPosition);
                RelatedItem newItem1 = (RelatedItem)this.newItems.get(newItemPosition);
                // Every field compared here tolerates null.
                return Objects.equals(oldItem1.title, newItem1.title) && Objects.equals(oldItem1.subtitle, newItem1.subtitle) && oldItem1.position == newItem1.position && oldItem1.rating == newItem1.rating && oldItem1.year == newItem1.year;
            default:
                PlaylistSelection newPlaylist = (PlaylistSelection)this.newItems.get(oldItemPosition);
                PlaylistSelection oldPlaylist = (PlaylistSelection)this.oldItems.get(newItemPosition);
                // A missing user compares as a null user name.
                return java.util.Objects.equals(newPlaylist.playlist.getName(), oldPlaylist.playlist.getName()) && java.util.Objects.equals(newPlaylist.user != null ? newPlaylist.user.getName() : null, oldPlaylist.user != null ? oldPlaylist.user.getName() : null) && java.util.Objects.equals(newPlaylist.playlist.getServerUrl(), oldPlaylist.playlist.getServerUrl()) && java.util.Objects.equals(newPlaylist.playlist.getUsername(), oldPlaylist.playlist.getUsername()) && newPlaylist.idType == oldPlaylist.idType && java.util.Objects.equals(newPlaylist.displayName, oldPlaylist.displayName) && newPlaylist.hasAccess == oldPlaylist.hasAccess && newPlaylist.isRemote == oldPlaylist.isRemote;
        }
    }

    /**
     * Kinds 0 and 1 return one fixed payload for every changed item; kind 2 defers to the
     * superclass.
     */
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        switch (this.kind) {
            case 0:
                return EpisodeAdapter.PAYLOAD_PROGRESS;
            case 1:
                return PlaybackListener.PAYLOAD_REFRESH;
            default:
                return super.getChangePayload(oldItemPosition, newItemPosition);
        }
    }
}
