/*
 * Orders list items by locale-aware name using the supplied Collator, with kind choosing the
 * element type: 0 for ChannelVisibilityItem, 1 for GroupItem and any other value for PickerOption.
 * Null names compare as empty strings. Channels and groups break name ties by position and then
 * id, so distinct items with equal names still get a fixed order. Picker options have no tie-break
 * and compare by label text alone.
 */
package app.epg3;

import java.text.Collator;
import java.util.Comparator;

import app.core.PickerOption;

public final class CollatorComparator implements Comparator {

    /**
     * Chosen once at construction; compare casts both arguments to the type this kind expects, so
     * mixing element types fails with ClassCastException.
     */
    public final int kind;
    public final Collator collator;

    public CollatorComparator(Collator collator, int kind) {
        this.kind = kind;
        this.collator = collator;
    }

    @Override
    public final int compare(Object a, Object b) {
        String nameA;
        String nameB;
        switch (this.kind) {
            case 0:
                ChannelVisibilityItem aChannelState = (ChannelVisibilityItem)a;
                ChannelVisibilityItem bChannelState = (ChannelVisibilityItem)b;
                String channelName = aChannelState.name;
                String itemAName;
                // A null name becomes an empty string, so it ties with an empty name and falls
                // through to the position tie-break.
                if (channelName == null) {
                    itemAName = "";
                } else {
                    itemAName = channelName;
                }

                channelName = bChannelState.name;
                String itemBName;
                if (channelName == null) {
                    itemBName = "";
                } else {
                    itemBName = channelName;
                }

                int result = this.collator.compare(itemAName, itemBName);
                // Equal names are ordered by position, with Integer.MAX_VALUE placed last, then by
                // id.
                if (result == 0) {
                    int orderA = aChannelState.position;
                    int orderB = bChannelState.position;
                    // Example: positions 3 and Integer.MAX_VALUE give -1 from the orderB branch,
                    // while positions 7 and 2 give 1 through Integer.compare.
                    if (orderA == orderB) {
                        result = Integer.compare(aChannelState.id, bChannelState.id);
                    } else if (orderA == Integer.MAX_VALUE) {
                        result = 1;
                    } else if (orderB == Integer.MAX_VALUE) {
                        result = -1;
                    } else {
                        result = Integer.compare(orderA, orderB);
                    }
                }

                return result;
            case 1:
                GroupItem itemA = (GroupItem)a;
                GroupItem itemB = (GroupItem)b;
                String groupName = itemA.name;
                if (groupName == null) {
                    nameA = "";
                } else {
                    nameA = groupName;
                }

                groupName = itemB.name;
                if (groupName == null) {
                    nameB = "";
                } else {
                    nameB = groupName;
                }

                int groupResult = this.collator.compare(nameA, nameB);
                if (groupResult == 0) {
                    int posA = itemA.position;
                    int posB = itemB.position;
                    // Unlike channels, Integer.MAX_VALUE gets no special case here; it simply
                    // sorts as the largest position.
                    if (posA != posB) {
                        groupResult = Integer.compare(posA, posB);
                    } else {
                        groupResult = Long.compare(itemA.id, itemB.id);
                    }
                }

                return groupResult;
            default:
                PickerOption item2 = (PickerOption)a;
                PickerOption item1 = (PickerOption)b;
                // The label must be non-null; equal labels return 0, which leaves their order to
                // the sort's stability.
                String nameA1 = item2.label.toString();
                String nameB1 = item1.label.toString();
                return this.collator.compare(nameA1, nameB1);
        }
    }
}
