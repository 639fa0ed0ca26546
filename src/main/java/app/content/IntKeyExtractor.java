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

/**
 * key selects which int is read from the argument. Any key outside 0..28 reads
 * ListOptions.autoSync.
 */
public final class IntKeyExtractor implements ToIntFunction
{
    public final int key;


    public IntKeyExtractor(int i)
    {this.key = i;

    }


    @Override
    public int applyAsInt(Object obj)
    {

    	switch (this.key) {
        case 0:
            return ((FilterState) obj).height;

        case 1:
            return ((ChaineTVEntity) obj).id;

        case 2:
            int i = ((SearchFilter) obj).sortOrder;
            // A sort order of zero or less maps to Integer.MAX_VALUE, so those items come last in
            // an ascending sort.
            return i <= 0 ? Integer.MAX_VALUE : i;

        case 3:
            return ((StreamOptions) obj).subtitleLang != null ? 1 : 0;

        case 4:
            return ((FilterState) obj).width;

        case 5:
            return ((StreamOptions) obj).height;

        case 6:
            return ((StreamOptions) obj).width;

        case 7:
            return ((CloudResultInfo) obj).code;

        case 8:
            return ((FilterState) obj).level;

        case 9:
            Map.Entry entry = (Map.Entry) obj;
            // A null entry or a null value reads as 0.
            return (entry == null || entry.getValue() == null) ? 0 : ((Integer) entry.getValue()).intValue();

        case 10:
            return ((GroupEntity) obj).order;

        case 11:
            return ((PlaylistRecord) obj).width;

        case 12:
            return ((PlaylistRecord) obj).height;

        case 13:
            return ((PlaylistRecord) obj).sortIndex;

        case 14:
            return ((PlaylistRecord) obj).height;

        case 15:
            return ((PlaylistRecord) obj).sortIndex;

        case 16:
            return ((ChannelVisibilityItem) obj).position;

        case 17:
            return ((ChannelVisibilityItem) obj).position;

        case 18:
            ChannelProposal streamOptions = ((ActiveItem) obj).entry;
            // Gives rank 0 when there is no name text but assignment is needed, 1 when there is no
            // name text otherwise, 2 when there is name text, assignment is needed and confidence is
            // 80 or more, and 3 for the rest.
            return (EpgChannelAssignmentGroupAutoFragment.hasNameText(streamOptions) || !EpgChannelAssignmentGroupAutoFragment.needsAssignment(streamOptions)) ? (!EpgChannelAssignmentGroupAutoFragment.hasNameText(streamOptions) ? 1 : (EpgChannelAssignmentGroupAutoFragment.hasNameText(streamOptions) && EpgChannelAssignmentGroupAutoFragment.needsAssignment(streamOptions) && streamOptions.confidence >= 80) ? 2 : 3) : 0;

        case 19:
            ChannelProposal streamOptions2 = ((ActiveItem) obj).entry;
            // Negative values count as 0. Confidence 2 and score 5 give 2005. Confidence decides the
            // order only while score stays below 1000.
            return (Math.max(0, streamOptions2.confidence) * 1000) + Math.max(0, streamOptions2.score);

        case 20:
            return ((GroupEntity) obj).getOrder();

        case 21:
            return ((Integer) obj).intValue();

        case 22:
            return ((List) obj).size();

        case 23:
            return ((Category) obj).position;

        case 24:
            return ((Category) obj).position;

        case 25:
            return ((StatusInfo) obj).code;

        case 26:
            int i2 = ((PlaylistSource) obj).revision;
            // Same rule as key 2: non-positive revisions map to Integer.MAX_VALUE and sort last.
            return i2 <= 0 ? Integer.MAX_VALUE : i2;

        case 27:
            return ((StatusInfo) obj).code;

        case 28:
            return ((ColorSwatch) obj).color;
    }
        return ((ListOptions) obj).autoSync ? 1 : 0;
    }

    /**
     * The fragment argument is not stored. Only the key is kept.
     */
    public IntKeyExtractor(EpgChannelAssignmentGroupAutoFragment fragment, int i)
    {this.key = i;

    }
}
