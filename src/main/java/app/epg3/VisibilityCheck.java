/*
 * Answers whether a list row recorded earlier is still the focused row of its fragment. It is true
 * only if the fragment is resumed, its focus index equals the stored index, that index is inside
 * the list, and the list still holds the same item object at that index. Kind 0 checks a
 * ChannelVisibilityListFragment; other kinds check a GroupListFragment and also require reorder
 * mode.
 */
package app.epg3;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.GroupListFragment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public final class VisibilityCheck implements BooleanSupplier {
   public final int kind;
   public final Fragment fragment;
   public final int index;
   public final Object item;

   public VisibilityCheck(Fragment fragment, int index, Object item, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.index = index;
      this.item = item;
   }

   public final boolean getAsBoolean() {
      switch (this.kind) {
         case 0: {
            ChannelVisibilityListFragment channelFragment = (ChannelVisibilityListFragment) this.fragment;
            ChannelVisibilityItem channelItem = (ChannelVisibilityItem) this.item;
            ArrayList channels = channelFragment.channels;
            if (channelFragment.isResumed()) {
               int focused = channelFragment.focusedIndex;
               int expected = this.index;
               // The item is compared with ==, so an equal but different object at the same index
               // gives false.
               if (focused == expected && expected < channels.size() && channels.get(this.index) == channelItem) {
                  return true;
               }
            }

            return false;
         }
         default: {
            GroupListFragment groupFragment = (GroupListFragment) this.fragment;
            GroupItem groupItem = (GroupItem) this.item;
            ArrayList items = groupFragment.items;
            // Unlike the channel case, the group check also fails whenever reorderMode is off.
            if (groupFragment.isResumed() && groupFragment.reorderMode) {
               int focused = groupFragment.focusedPosition;
               int expected = this.index;
               if (focused == expected && expected < items.size() && items.get(this.index) == groupItem) {
                  return true;
               }
            }

            return false;
         }
      }

   }
}
