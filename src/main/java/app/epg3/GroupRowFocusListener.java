/*
 * Mirrors focus onto one group row and keeps the owning adapter's selection in step with it. On
 * every focus change the row and its name and count labels get the same selected state; on focus
 * gain the row's group and playlist ids are copied to the adapter. When the adapter's stable-ids
 * switch is on, the row's GroupEntity is also handed to the adapter's callback. Both kinds run
 * these same steps against their own adapter and holder types.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.jvm.functions.Function1;

/**
 * Focus listener for group rows. For kind 0, holder is a SidebarItemHolder and adapter is a
 * SidebarGroupListAdapter. For other kinds the roles swap: holder holds a GroupAdapter and adapter holds
 * a GroupItemViewHolder.
 */
public final class GroupRowFocusListener implements android.view.View.OnFocusChangeListener {
   /**
    * Chooses which cast pair onFocusChange uses: 0 is the sidebar pair, any other value is the
    * GroupAdapter pair.
    */
   public final int kind;
   public final Object holder;
   public final Object adapter;
   /**
    * Copied into the adapter's selectedGroupId on focus gain; fixed when the listener is built, so
    * a rebound row needs a new listener.
    */
   public final long groupId;
   public final long playlistId;

   public GroupRowFocusListener(Object holder, Object adapter, long groupId, long playlistId, int kind) {
      this.kind = kind;
      this.holder = holder;
      this.adapter = adapter;
      this.groupId = groupId;
      this.playlistId = playlistId;
   }

   public final void onFocusChange(View view, boolean hasFocus) {
      switch (this.kind) {
         case 0: {
            SidebarItemHolder itemHolder = (SidebarItemHolder) this.holder;
            SidebarGroupListAdapter groupAdapter = (SidebarGroupListAdapter) this.adapter;
            // The row and both labels are set to the same state on gain and on loss, so none of
            // them stays highlighted after focus leaves.
            view.setSelected(hasFocus);
            TextView label;
            if (itemHolder.groupName != null) {
               label = itemHolder.groupName;
               label.setSelected(hasFocus);
            }

            if (itemHolder.groupCount != null) {
               label = itemHolder.groupCount;
               label.setSelected(hasFocus);
            }

            // Ids are stored only when focus is gained, so losing focus keeps the last ones.
            // groupId goes into selectedGroupId and playlistId into selectedPlaylistId.
            if (hasFocus) {
               groupAdapter.selectedGroupId = this.groupId;
               groupAdapter.selectedPlaylistId = playlistId;
            }

            // The row is looked up by the holder's binding position at the moment focus arrives. A
            // null row or a row without a group skips the callback.
            if (hasFocus && groupAdapter.stableIds) {
               GroupRow row = groupAdapter.itemAt(itemHolder.getBindingAdapterPosition());
               GroupEntity group;
               if (row != null) {
                  group = row.group;
               } else {
                  group = null;
               }

               if (group != null) {
                  // The callback stored in onGroupLongClick runs here on focus gain, not on a long
                  // click, and only if the adapter has one set.
                  Function1 callback = groupAdapter.onGroupLongClick;
                  if (callback != null) {
                     callback.invoke(group);
                  }
               }
            }

            return;
         }
         // Same steps as the sidebar case, using GroupAdapter's stableIdsEnabled, rowAt and
         // listener in place of the sidebar names.
         default: {
            GroupAdapter groupAdapter = (GroupAdapter) this.holder;
            GroupItemViewHolder itemHolder = (GroupItemViewHolder) this.adapter;
            view.setSelected(hasFocus);
            TextView label;
            if (itemHolder.nameView != null) {
               label = itemHolder.nameView;
               label.setSelected(hasFocus);
            }

            if (itemHolder.countView != null) {
               label = itemHolder.countView;
               label.setSelected(hasFocus);
            }

            if (hasFocus) {
               groupAdapter.selectedGroupId = this.groupId;
               groupAdapter.selectedPlaylistId = playlistId;
            }

            if (hasFocus && groupAdapter.stableIdsEnabled) {
               GroupRow row = groupAdapter.rowAt(itemHolder.getBindingAdapterPosition());
               GroupEntity group;
               if (row != null) {
                  group = row.group;
               } else {
                  group = null;
               }

               if (group != null) {
                  GroupListener listener = groupAdapter.listener;
                  if (listener != null) {
                     listener.onGroupSelected(group);
                  }
               }
            }
         }
      }

   }
}
