/*
 * Supplies DiffUtil with list sizes, identity checks, content checks and change payloads for two
 * lists, where kind picks the element type and the fields compared. For kinds 0 and 1 the oldItems
 * list is the old list. For kind 2 the roles are reversed throughout: newItems sizes the old list
 * and is read at old positions, while oldItems is read at new positions. Kinds 0 and 1 return one
 * fixed payload for every changed item, while kind 2 returns the base payload.
 */
package app.epg3;

import app.playlist.PlaylistSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Kind 0 compares RelatedEpisodeItem, kind 1 RelatedItem and any other kind PlaylistSelection.
 */
public final class RelatedOrPlaylistDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

    /**
     * 2 when built by the two-argument constructor; otherwise whatever the three-argument
     * constructor is given.
     */
    public final int kind;

    public final ArrayList newItems;
    public final List oldItems;

    /**
     * The first argument becomes newItems yet is treated as the old list by every method, matching
     * the kind 2 branches.
     */
    public RelatedOrPlaylistDiffCallback(ArrayList newItems, List oldItems) {
        super();
        this.kind = 2;
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    public RelatedOrPlaylistDiffCallback(List oldItems, ArrayList newItems, int kind) {
        super();
        this.kind = kind;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public final int getOldListSize() {
        switch (this.kind) {
            case 0:
                return this.oldItems.size();
            case 1:
                return this.oldItems.size();
            default:
                // Kind 2 sizes the old list from newItems, consistent with the index swaps below.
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
     * Kind 0 matches by key using equals, so the old item's key must not be null; kind 1 by id. Kind 2
     * matches by playlist id.
     */
    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        switch (this.kind) {
            case 0:
                return ((RelatedEpisodeItem)this.oldItems.get(oldItemPosition)).key.equals(((RelatedEpisodeItem)this.newItems.get(newItemPosition)).key);
            case 1:
                return ((RelatedItem)this.oldItems.get(oldItemPosition)).id == ((RelatedItem)this.newItems.get(newItemPosition)).id;
            default:
                // Old position indexes newItems and new position indexes oldItems; items match
                // when their playlists report the same id.
                return ((PlaylistSelection)this.newItems.get(oldItemPosition)).playlist.getPlaylistId() == ((PlaylistSelection)this.oldItems.get(newItemPosition)).playlist.getPlaylistId();
        }
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        switch (this.kind) {
            case 0:
                RelatedEpisodeItem oldItem = (RelatedEpisodeItem)this.oldItems.get(oldItemPosition);
                RelatedEpisodeItem newItem = (RelatedEpisodeItem)this.newItems.get(newItemPosition);
                // numberText and title use equals and must not be null on the old item; imageUrl may
                // be null.
                return oldItem.numberText.equals(newItem.numberText) && oldItem.title.equals(newItem.title) && Objects.equals(oldItem.imageUrl, newItem.imageUrl) && oldItem.current == newItem.current && oldItem.watched == newItem.watched && oldItem.watchedBadge == newItem.watchedBadge && oldItem.progress == newItem.progress && oldItem.textSizeId == newItem.textSizeId;
            case 1:
                RelatedItem oldItem1 = (RelatedItem)this.oldItems.get(oldItemPosition);
                RelatedItem newItem1 = (RelatedItem)this.newItems.get(newItemPosition);
                // All reference fields here go through Objects.equals, so null titles or image
                // URLs on either side are allowed.
                return Objects.equals(oldItem1.title, newItem1.title) && Objects.equals(oldItem1.imageUrl, newItem1.imageUrl) && oldItem1.cropTop == newItem1.cropTop && oldItem1.current == newItem1.current && oldItem1.textSize == newItem1.textSize;
            default:
                PlaylistSelection newPlaylist = (PlaylistSelection)this.newItems.get(oldItemPosition);
                PlaylistSelection oldPlaylist = (PlaylistSelection)this.oldItems.get(newItemPosition);
                // playlist must be non-null on both sides; a null user counts as a null user name,
                // so two items without users match on that field. Every other reference field uses
                // Objects.equals and accepts null.
                return java.util.Objects.equals(newPlaylist.playlist.getName(), oldPlaylist.playlist.getName()) && java.util.Objects.equals(newPlaylist.user != null ? newPlaylist.user.getName() : null, oldPlaylist.user != null ? oldPlaylist.user.getName() : null) && java.util.Objects.equals(newPlaylist.playlist.getServerUrl(), oldPlaylist.playlist.getServerUrl()) && java.util.Objects.equals(newPlaylist.playlist.getUsername(), oldPlaylist.playlist.getUsername()) && newPlaylist.idType == oldPlaylist.idType && java.util.Objects.equals(newPlaylist.displayName, oldPlaylist.displayName) && newPlaylist.hasAccess == oldPlaylist.hasAccess && newPlaylist.isRemote == oldPlaylist.isRemote;
        }
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        switch (this.kind) {
            case 0:
                // DiffUtil asks for a payload only for items that are the same but changed, and
                // this returns PAYLOAD_PROGRESS for any such change, even a title change.
                return RelatedEpisodeAdapter.PAYLOAD_PROGRESS;
            case 1:
                return RelatedItemsAdapter.REFRESH_TEXT;
            default:
                // The base callback returns null, which makes RecyclerView rebind the whole
                // changed row.
                return super.getChangePayload(oldItemPosition, newItemPosition);
        }
    }
}
