/*
 * Index predicate over a list of GroupRow entries that accepts an index when that row's group
 * belongs to the same playlist as a reference group. The EPG constructor sets kind 0 and filters
 * through the fragment's isGroupVisible; the films constructor sets kind 1 and filters through the
 * activity's isValidEntity. Each call reads the row at the given index, so the index must lie
 * inside the list.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;

public final class GroupPlaylistFilter implements java.util.function.IntPredicate {

    public final int kind;
    public final Object source;
    public final List items;
    public final GroupEntity group;

    public GroupPlaylistFilter(FilmsActivity activity, List page, GroupEntity nextGroup) {
        this.kind = 1;
        this.source = activity;
        this.items = page;
        this.group = nextGroup;
    }

    public GroupPlaylistFilter(List page, EpgFragment fragment, GroupEntity groupReference) {
        this.kind = 0;
        this.items = page;
        this.source = fragment;
        this.group = groupReference;
    }

    @Override
    public final boolean test(int localIndex) {
        boolean acceptGroup = false;
        switch (this.kind) {
            case 0 -> {
                final List fullGroupsList = this.items;
                final EpgFragment fragment = (EpgFragment) this.source;
                final GroupEntity groupReference = this.group;

                kotlin.text.Regex regex = EpgFragment.REGEX;

                // The group may be null: isGroupVisible still receives it, and the null check that
                // follows rejects it.
                final GroupEntity groupEntity = ((GroupRow) fullGroupsList.get(localIndex)).group;
                if (fragment.isGroupVisible(groupEntity) && groupEntity != null) {
                    long referencePlaylistId = groupReference.playlistId;
                    long groupPlaylistId = groupEntity.playlistId;
                    // Playlist ids compare as longs; the reference group must be non-null.
                    acceptGroup = groupPlaylistId == referencePlaylistId;
                }
                return acceptGroup;
            }
            default -> {
                final FilmsActivity activity = (FilmsActivity) this.source;
                final List fullGroups = this.items;
                final int globalIdx = localIndex;
                final GroupEntity nextGroup = this.group;
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                GroupRow row = (GroupRow) fullGroups.get(globalIdx);
                // This path tolerates a null row as well as a null group; the candidate goes to
                // isValidEntity, and only when it returns true is getPlaylistId read.
                GroupEntity candidate = row != null ? row.group : null;
                if (activity.isValidEntity(candidate)) {
                    return candidate.getPlaylistId() == nextGroup.getPlaylistId();
                }
                return acceptGroup;
            }
        }
    }
}
