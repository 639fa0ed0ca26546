// The end of ItemClickListener's item click (mode 1, GroupAdapter's item rows), after the row checks that stay: it reads
// GroupAdapter.groupFilter, a field GroupAdapter has under no name, holding a FilmListResultHandler, which nothing in this tree
// builds (so the recovered "handler == null" return would always end the click here), and then FilmsActivity.focusHelper's
// updateFocus and StringUtils.logSelection, which exist nowhere. It stands here as it is, out of the build.
package app.epg3;

import app.sports.IdFilter;

import com.albevo.wave_iptv.FilmsActivity;

import app.core.StringUtils;

import java.util.Set;

final class ItemClickListenerUnbuiltKinds {
    // In onClick's default branch, after "if (row == null || !row.isItem()) return;".
    static void afterRowChecks(GroupAdapter adapter, GroupRow row) {
                FilmListResultHandler handler =
                        adapter.groupFilter;
                if (handler == null) return;

                FilmsActivity self = handler.activity;
                String categoryName = handler.category;
                Set<Long> selectedFavoriteIds = self.activeGroupIds;
                if (!row.isItem()) return;

                self.cancelDelayedHide();
                long entityId = row.getId();
                self.selectedEntityId = entityId;
                self.scheduleAction(350L);
                GroupAdapter filmsAdapter = self.filmsAdapter;
                if (filmsAdapter != null) {
                    int headerPos = filmsAdapter.indexOfHeader(entityId);
                    if (headerPos >= 0) self.scrollToIndex(headerPos);
                }
                // Worked out before the set is changed, so it holds the new state: true means the
                // id is being added.
                boolean nowActive   = !selectedFavoriteIds.contains(entityId);
                self.contentLoader       = new IdFilter(entityId, nowActive);
                self.currentFilterKey = FilmsActivity.normalizeKey(categoryName);
                self.focusHelper.updateFocus(self.groupRecyclerView, entityId, nowActive);
                if (!nowActive) {
                    selectedFavoriteIds.remove(entityId);
                } else {
                    selectedFavoriteIds.add(entityId);
                }
// A playlist version of -1 means none, and the current user id is used instead.
long ownerId = self.activePlaylistVersion != -1L
                    ? self.activePlaylistVersion : self.getCurrentUserId();
                StringUtils.logSelection(self, ownerId, "vod", entityId, nowActive);
                String normalizedCat = FilmsActivity.normalizeKey(categoryName);
                // The cache key comes from the normalized category. A cached page is shown without
                // reloading; otherwise the section is loaded.
                GroupSnapshot cached = (GroupSnapshot) FilmsActivity.groupCache3.get(self.buildCacheKey(normalizedCat));
                if (cached != null) self.showGroups(self.rebuildGroups(cached), normalizedCat, false, 0L, null);
                else self.loadSection(normalizedCat);
    }
}
