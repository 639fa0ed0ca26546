/*
 * Looks up a group on a background thread, decides whether it should be shown, and hands the
 * result to the UI thread. For playlists that isStalkerPlaylist accepts, it searches the sorted
 * groups by id. On a miss it uses a catalog group with that id to find a sorted group of the same
 * type and category. Other playlists read the group from the group DAO. To be shown, the group
 * must belong to the playlist and match the category, custom groups need permission, and a
 * per-user visibility entry overrides the group's own flag.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import app.core.AppUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;

import java.util.ArrayList;

public final class GroupVisibilityLookupTask implements Runnable {
    public final FilmsActivity activity;
    public final String categoryId;
    public final long groupId;
    public final long playlistId;
    public final long requestId;
    public final long type;

    /**
     * j is the playlist id, str the category, j2 the key used for the per-user visibility lookup,
     * j3 the group id, and j4 a request id passed back to the UI.
     */
    public GroupVisibilityLookupTask(FilmsActivity filmsActivity, long j, String str, long j2, long j3, long j4) {
        this.activity = filmsActivity;
        this.playlistId = j;
        this.categoryId = str;
        this.type = j2;
        this.groupId = j3;
        this.requestId = j4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmsActivity filmsActivity = this.activity;
        long j = this.playlistId;
        String str = this.categoryId;
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        GroupEntity entity = null;
        boolean z = false;
        try {
            boolean stalker = AppUtils.isStalkerPlaylist(AppDatabase.getInstance(filmsActivity.getApplicationContext()).playlistDao().findByKey(j));
            long j2 = this.groupId;
            try {
                if (stalker) {
                    // The category "series", in any case, selects SERIE catalog groups, and every
                    // other category selects VOD.
                    ArrayList catalogGroups = PlaylistStore.toGroupEntities(CatalogRegistry.getOrCreate(filmsActivity.getApplicationContext(), j).getCategoryGroups("series".equalsIgnoreCase(str) ? "SERIE" : "VOD").items);
                    ArrayList<GroupEntity> sortedGroups = filmsActivity.loadSortedGroups(AppDatabase.getInstance(filmsActivity.getApplicationContext()), str, this.type, j, null);
                    entity = FilmsActivity.findGroupById(j2, sortedGroups);
                    // When the id is not among the sorted groups, the catalog group with that id
                    // serves only as a template for finding an equivalent sorted group.
                    if (entity == null) {
                        GroupEntity fallback = FilmsActivity.findGroupById(j2, catalogGroups);
                        if (fallback != null) {
                            // Match the catalog group against the sorted groups by type and category.
                            for (GroupEntity groupEntity : sortedGroups) {
                                if (groupEntity != null && groupEntity.getType() != null && fallback.getType() != null && groupEntity.getType().equalsIgnoreCase(fallback.getType()) && FilmsActivity.isSameCategory(groupEntity, fallback)) {
                                    entity = groupEntity;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    entity = filmsActivity.groupDao.getGroupById(j2);
                }
            } catch (Exception unused) {
            }
        } catch (Exception unused2) {
        }
        // Lookup errors are caught without rethrowing, so entity stays as it was last set. A null
        // entity, or one from another playlist, leaves z false.
        if (entity != null && entity.getPlaylistId() == j) {
            String type = entity.getType();
            // For example, category "Films" with type "vod" passes, because both comparisons
            // ignore case. Category "films" with type "SERIE" leaves z false.
            if ("films".equalsIgnoreCase(str) && "VOD".equalsIgnoreCase(type) || "series".equalsIgnoreCase(str) && "SERIE".equalsIgnoreCase(type)) {
                z = true;
            }
            if (z && entity.isCustom() && !filmsActivity.canShowCustomGroups()) {
                z = false;
            }
            if (z) {
                try {
                    // The map is keyed by group id. A missing entry falls back to the group's own
                    // visible flag, and a failed lookup keeps z true.
                    Boolean bool = (Boolean) filmsActivity.groupVisibilityDao.findVisibilityByUser(this.type).get(Long.valueOf(entity.getId()));
                    if (bool != null) {
                        z = bool.booleanValue();
                    } else {
                        z = entity.isVisible();
                    }
                } catch (Exception unused3) {
                }
            }
        }
        // This runs even when every lookup failed, so the UI always gets an answer tagged with
        // this request id.
        filmsActivity.runOnUiThread(new SearchResultsRunnable(this.activity, this.requestId, this.categoryId, z, entity, 0));
    }
}
