/*
 * Resolves the display label of a group for a poster's subtitle. Mode 1 reads the group from the
 * database, caches a non-empty name in the adapter's label cache and posts a TaskRunner to the
 * item view, whose queue runs on the main thread. Mode 0 writes a label from labelFor, but only
 * while the holder is still bound to the id captured as fallbackName.
 */
package app.grid;

import android.text.TextUtils;

import app.jalmevan.TaskRunner;

import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupNameTask implements Runnable {

    // 0: shows an already known label, 1: looks the label up and caches it
    public final int mode;
    public final CardAdapter owner;
    public final Long groupId;
    public final PosterViewHolder holder;
    public final String fallbackName;

    /**
     * The two constructors differ only in parameter order: this one, with the Long before the
     * holder, builds a lookup task; the other builds a display task.
     */
    public GroupNameTask(CardAdapter owner, Long groupId, PosterViewHolder holder, String fallbackName) {
        this.mode = 1;
        this.owner = owner;
        this.groupId = groupId;
        this.holder = holder;
        this.fallbackName = fallbackName;
    }

    public GroupNameTask(CardAdapter owner, PosterViewHolder holder, String fallbackName, Long groupId) {
        this.mode = 0;
        this.owner = owner;
        this.holder = holder;
        this.fallbackName = fallbackName;
        this.groupId = groupId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CardAdapter owner = this.owner;
                PosterViewHolder holder = this.holder;
                String fallbackName = this.fallbackName;
                String groupName = owner.labelFor(this.groupId);
                // A holder recycled for another item has a different boundId, so the label is not
                // written onto it.
                if (fallbackName.equals(holder.boundId) && !TextUtils.isEmpty(groupName)) {
                    CardAdapter.setTextOrHide(holder.subtitleView, groupName);
                }
                return;
            }
            default: {
                CardAdapter owner = this.owner;
                Long groupId = this.groupId;
                PosterViewHolder holder = this.holder;
                String fallbackName = this.fallbackName;
                String groupName = null;
                try {
                    // Name precedence: trimmed custom name, then trimmed original name, then
                    // trimmed category id; a missing entity or any exception leaves groupName
                    // null.
                    GroupEntity entity = owner.database.groupDao().getGroupById(groupId);
                    if (entity != null) {
                        String name = CardAdapter.trimToNull(entity.getCustomName());
                        if (TextUtils.isEmpty(name)) {
                            name = CardAdapter.trimToNull(entity.getOriginalName());
                        }
                        if (TextUtils.isEmpty(name)) {
                            groupName = CardAdapter.trimToNull(entity.getCategoryId());
                        } else {
                            groupName = name;
                        }
                    }
                } catch (Exception ignored) {
                    // a failed lookup leaves the label unset
                }
                synchronized (owner.pendingIds) {
                    // The id leaves pendingIds whether or not the lookup produced a name, under
                    // the same lock other users of that set take.
                    owner.pendingIds.remove(groupId);
                }
                // Only non-empty names are cached, so an unnamed or failed group is not stored.
                if (!TextUtils.isEmpty(groupName)) {
                    synchronized (owner.labelCache) {
                        owner.labelCache.put(groupId, groupName);
                    }
                }
                // The follow-up is posted even when groupName is null.
                holder.itemView.post(new TaskRunner(owner, holder, fallbackName, groupName));
                return;
            }
        }
    }
}
