/*
 * Conditional replace for a map value, keyed by a Long that is never read: the new value wins only
 * while the current value still matches the expected one. Kind 0 compares ChannelOrder objects by
 * reference, and other kinds compare URLs with PlaylistUtils.isSameUrl.
 */
package app.content;

import java.util.function.BiFunction;

import app.core.PlaylistUtils;

public final class MergeFunction implements BiFunction
{
    public final int kind;
    public final Object first;
    public final Object second;


    public MergeFunction(Object first, Object second, int kind)
    {this.kind = kind;
        this.first = first;
        this.second = second;
    }


    @Override
    public Object apply(Object key, Object current)
    {
    	switch (this.kind) {
        case 0:
            ChannelOrder expectedOrder = (ChannelOrder) this.first;
            ChannelOrder newOrder = (ChannelOrder) this.second;
            Long l = (Long) key;
            ChannelOrder currentOrder = (ChannelOrder) current;
            if (currentOrder == null) {
                currentOrder = OrderCache.emptyIndex;
            }
            // A null current counts as emptyIndex. If current is the expected object and its key
            // map differs from the new order's, the new order is returned. Equal contents, or any
            // other object, keep current.
            return (currentOrder != expectedOrder || currentOrder.indexByKey.equals(newOrder.indexByKey)) ? currentOrder : newOrder;

        default:
            String expectedUrl = (String) this.first;
            String newUrl = (String) this.second;
            Long l2 = (Long) key;
            String currentUrl = (String) current;
            return !PlaylistUtils.isSameUrl(currentUrl, expectedUrl) ? currentUrl : newUrl;

    }
    }
}
