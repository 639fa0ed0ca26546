// Members of NameRuleEngine that only code nothing in this tree builds calls (app.sports.EpgCoroutineTaskUnbuiltKinds) and that cannot compile here (GroupDao has no getUserGroupNames / getPlaylistGroupNames); set apart as they are, out of the build.
package app.namerules;

import com.albevo.wave_iptv.AppDatabase;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** NameRuleEngine.queryGroupNames, same shape. */
public final class NameRuleEngineUnbuiltKinds {
    public AppDatabase database;

    /**
     * Only ordinals 3 (one playlist) and 4 (all of the user's playlists) have group names,
     * filtered by the content type key. Every other ordinal returns an empty list.
     */
    public final List queryGroupNames(NameRuleContext context) {
        String contentType = context.selectedContentType.key;
        int ordinal = context.scopeKind.ordinal();
        if (ordinal != 3) {
            if (ordinal != 4) {
                return CollectionsKt.emptyList();
            }
            return database.groupDao().getUserGroupNames(context.userId, contentType);
        }
        return database.groupDao().getPlaylistGroupNames(context.userId, context.playlistId, contentType);
    }
}
