package app.content;

import java.util.function.BiFunction;

import app.core.PlaylistUtils;

/**
 * Both kinds are remap functions of the form (key, current) -> new value, and the Long key is
 * never read.
 */
public final class MergeFunction implements BiFunction
{
    public final int kind;
    public final Object first;
    public final Object second;


    public MergeFunction(Object obj, Object obj2, int i)
    {this.kind = i;
        this.first = obj;
        this.second = obj2;
    }


    @Override
    public Object apply(Object obj, Object obj2)
    {
    	switch (this.kind) {
        case 0:
            ChannelOrder channelOrder = (ChannelOrder) this.first;
            ChannelOrder channelOrder2 = (ChannelOrder) this.second;
            Long l = (Long) obj;
            ChannelOrder channelOrder3 = (ChannelOrder) obj2;
            if (channelOrder3 == null) {
                channelOrder3 = OrderCache.emptyIndex;
            }
            // The value is replaced only when the current one is exactly the expected instance and
            // its index differs. A missing value counts as the empty index.
            return (channelOrder3 != channelOrder || channelOrder3.indexByKey.equals(channelOrder2.indexByKey)) ? channelOrder3 : channelOrder2;

        default:
            String str = (String) this.first;
            String str2 = (String) this.second;
            Long l2 = (Long) obj;
            String str3 = (String) obj2;
            // The current URL is swapped for the second only when it matches the first.
            return !PlaylistUtils.isSameUrl(str3, str) ? str3 : str2;

    }
    }
}
