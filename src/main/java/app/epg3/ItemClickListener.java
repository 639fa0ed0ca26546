package app.epg3;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import app.sports.IdFilter;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.core.StringUtils;

import java.util.Set;

/** OnClick listeners for GroupItemViewHolder — select a group, or toggle an id in the active set and reload the section. */
public final class ItemClickListener implements View.OnClickListener {

    public final int mode;
    public final GroupAdapter adapter;
    public final GroupItemViewHolder holder;

    public ItemClickListener(GroupAdapter adapter, GroupItemViewHolder holder, int mode) {
        this.mode = mode;
        this.adapter = adapter; this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                // group click: select the group and notify the listener
                if (SystemClock.uptimeMillis() < adapter.suspendUntil) return;
                if (adapter.headersEnabled && adapter.hostActivity.handleKeyCode(KeyEvent.KEYCODE_DPAD_CENTER)) return;
                int pos = holder.getBindingAdapterPosition();
                GroupRow row = adapter.rowAt(pos);
                // A row that is missing or has no group ends the click with no change.
                GroupEntity grp = row != null ? row.group : null;
                if (grp == null) return;
                // The selection is stored before the listener runs, and the row is redrawn after
                // it.
                adapter.selectedGroupId    = grp.getId();
                adapter.selectedPlaylistId = grp.getPlaylistId();
                if (adapter.listener != null) adapter.listener.onGroupDeleted(grp);
                adapter.notifyItemChanged(pos);
            }
            default -> {
                // item click: toggle the id in the active set, then show the cached section or load it
                if (SystemClock.uptimeMillis() < adapter.suspendUntil) return;
                // The position may no longer be bound; then rowAt is expected to give no row and
                // the click is ignored.
                int pos = holder.getBindingAdapterPosition();
                GroupRow row = adapter.rowAt(pos);
                if (row == null || !row.isItem()) return;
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
    }
}
