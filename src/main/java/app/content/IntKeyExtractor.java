/*
 * Returns an int key for an item, with key choosing both the item type and the field read; the
 * item must be of that type or the cast throws. Most branches return a field as it is. A few
 * derive a value: unset orders become Integer.MAX_VALUE, booleans become 1 or 0, and channel
 * proposals are ranked. Any key above 28, or below 0, reads the autoSync flag of ListOptions.
 */
package app.content;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import app.epg3.ActiveItem;
import app.model.ChannelProposal;
import app.epg3.ChannelVisibilityItem;
import app.epg3.PlaylistRecord;
import stalker.Category;
import app.sync3.PlaylistSource;
import app.sync3.StatusInfo;
import app.theme2.ColorSwatch;
import app.privavia.sync.ListOptions;

public final class IntKeyExtractor implements ToIntFunction
{
    /**
     * Fixed at construction; several values read the same field, for example 13 and 15, or 23 and
     * 24.
     */
    public final int key;


    public IntKeyExtractor(int key)
    {this.key = key;

    }


    @Override
    public int applyAsInt(Object item)
    {

    	switch (this.key) {
        case 0:
            // Keys 0, 4 and 8 read the height, width and level of a FilterState.
            return ((FilterState) item).height;

        case 1:
            return ((ChaineTVEntity) item).id;

        case 2:
            // A sortOrder of 0 or less becomes Integer.MAX_VALUE, so 3 stays 3 but 0 compares
            // above every set order.
            int sortOrder = ((SearchFilter) item).sortOrder;
            return sortOrder <= 0 ? Integer.MAX_VALUE : sortOrder;

        case 3:
            // 1 when a subtitle language is set, 0 when it is null.
            return ((StreamOptions) item).subtitleLang != null ? 1 : 0;

        case 4:
            return ((FilterState) item).width;

        case 5:
            return ((StreamOptions) item).height;

        case 6:
            return ((StreamOptions) item).width;

        case 7:
            return ((CloudResultInfo) item).code;

        case 8:
            return ((FilterState) item).level;

        case 9:
            Map.Entry entry = (Map.Entry) item;
            // A null entry or null value gives 0; a non-null value must be an Integer.
            return (entry == null || entry.getValue() == null) ? 0 : ((Integer) entry.getValue()).intValue();

        case 10:
            return ((GroupEntity) item).order;

        case 11:
            return ((PlaylistRecord) item).width;

        case 12:
            return ((PlaylistRecord) item).height;

        case 13:
            return ((PlaylistRecord) item).sortIndex;

        case 14:
            return ((PlaylistRecord) item).height;

        case 15:
            return ((PlaylistRecord) item).sortIndex;

        case 16:
            return ((ChannelVisibilityItem) item).position;

        case 17:
            return ((ChannelVisibilityItem) item).position;

        case 18:
            ChannelProposal streamOptions = ((ActiveItem) item).entry;
            // Gives rank 0 when there is no name text but assignment is needed, 1 when there is no
            // name text otherwise, 2 when there is name text, assignment is needed and confidence is
            // 80 or more, and 3 for the rest.
            return (EpgChannelAssignmentGroupAutoFragment.hasNameText(streamOptions) || !EpgChannelAssignmentGroupAutoFragment.needsAssignment(streamOptions)) ? (!EpgChannelAssignmentGroupAutoFragment.hasNameText(streamOptions) ? 1 : (EpgChannelAssignmentGroupAutoFragment.hasNameText(streamOptions) && EpgChannelAssignmentGroupAutoFragment.needsAssignment(streamOptions) && streamOptions.confidence >= 80) ? 2 : 3) : 0;

        case 19:
            ChannelProposal streamOptions2 = ((ActiveItem) item).entry;
            // Negative values count as 0. Confidence 2 and score 5 give 2005. Confidence decides the
            // order only while score stays below 1000.
            return (Math.max(0, streamOptions2.confidence) * 1000) + Math.max(0, streamOptions2.score);

        case 20:
            return ((GroupEntity) item).getOrder();

        case 21:
            // A null Integer throws NullPointerException on unboxing.
            return ((Integer) item).intValue();

        case 22:
            return ((List) item).size();

        case 23:
            return ((Category) item).position;

        case 24:
            return ((Category) item).position;

        case 25:
            return ((StatusInfo) item).code;

        case 26:
            int revision = ((PlaylistSource) item).revision;
            // Same rule as key 2: a revision of 0 or less becomes Integer.MAX_VALUE.
            return revision <= 0 ? Integer.MAX_VALUE : revision;

        case 27:
            return ((StatusInfo) item).code;

        case 28:
            return ((ColorSwatch) item).color;
    }
        // true gives 1, false gives 0.
        return ((ListOptions) item).autoSync ? 1 : 0;
    }

    public IntKeyExtractor(EpgChannelAssignmentGroupAutoFragment fragment, int key)
    {this.key = key;

    }
}
