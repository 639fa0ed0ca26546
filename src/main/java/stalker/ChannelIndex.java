/*
 * Resolves channel descriptors from a candidate list into channel entities and indexes them in
 * memory for lookups by id, by group and by category. create() builds the category-to-group map
 * from the given groups and the database's live groups for the playlist, picks a fallback group,
 * and maps every descriptor with its list index. The constructor then fills the maps once; after
 * that, getChannels and getChannelsByIds only read them and return fresh lists.
 */
package stalker;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.dao.ObjectFactory;
import app.net.CandidateList;
import app.core.AppUtils;

public final class ChannelIndex {
    public final List channels;
    /**
     * Keyed by channel id; with duplicate ids the later channel replaces the earlier one here, but
     * both remain in the lists.
     */
    public final HashMap channelsById = new HashMap();
    /**
     * Keyed by each channel's lastSeen value, with the channels kept in list order.
     */
    public final HashMap channelsByGroup = new HashMap();
    /**
     * Keyed by each channel's epgName value.
     */
    public final HashMap channelsByCategory = new HashMap();
    /**
     * Group id to category id, for the groups passed to the constructor.
     */
    public final HashMap groupCategories = new HashMap();

    public ChannelIndex(ArrayList channels, Collection groups) {
        // Copied into an unmodifiable list, so later changes to the caller's list do not affect
        // the index.
        this.channels = Collections.unmodifiableList(new ArrayList(channels));
        for (GroupEntity group : (Collection<GroupEntity>) groups) {
            this.groupCategories.put(group.id, group.categoryId);
        }
        for (ChaineTVEntity channel : (List<ChaineTVEntity>) this.channels) {
            this.channelsById.put(channel.id, channel);
            ((List) this.channelsByGroup.computeIfAbsent(channel.lastSeen, new ObjectFactory(11))).add(channel);
            ((List) this.channelsByCategory.computeIfAbsent(channel.epgName, new ObjectFactory(12))).add(channel);
        }
    }

    public static ChannelIndex create(AppDatabase database, StalkerMapper mapper, long playlistId, ArrayList groups, CandidateList candidateList) {
        // A null candidate list gives null rather than an empty index.
        if (candidateList == null) {
            return null;
        }
        List<ChannelDescriptor> channelDescriptors = (List) candidateList.candidates;
        HashMap groupsByCategory = new HashMap();
        for (Object obj : groups) {
            GroupEntity group = (GroupEntity) obj;
            groupsByCategory.put(group.categoryId, group);
        }
        ArrayList<GroupEntity> dbGroups = database.groupDao().getGroupsByPlaylistType(playlistId, "LIVE");
        // Database groups overwrite passed-in groups that share a category id, except custom
        // groups and the all-live group.
        for (GroupEntity group2 : dbGroups) {
            if (!group2.isCustom() && !AppUtils.isAllLiveGroup(group2)) {
                groupsByCategory.put(group2.categoryId, group2);
            }
        }
        // Fallback order: the group for category "*", then the map's entry for the first passed
        // group's category, then any map value (HashMap order).
        GroupEntity defaultGroup = (GroupEntity) groupsByCategory.get("*");
        if (defaultGroup == null) {
            if (!groups.isEmpty()) {
                defaultGroup = (GroupEntity) groupsByCategory.get(((GroupEntity) groups.get(0)).categoryId);
            } else {
                defaultGroup = (GroupEntity)groupsByCategory.values().stream().findFirst().orElse(null);
            }
        }
        // Without a fallback group, channels with unknown categories could not be placed, so null
        // is returned; with no descriptors an empty index is still built.
        if (defaultGroup == null && !channelDescriptors.isEmpty()) {
            return null;
        }
        ArrayList<ChaineTVEntity> resolvedChannels = new ArrayList<>(channelDescriptors.size());
        for (int i = 0; i < channelDescriptors.size(); i++) {
            ChannelDescriptor channelDescriptor = channelDescriptors.get(i);
            GroupEntity group3 = (GroupEntity) groupsByCategory.get(channelDescriptor.categoryId);
            if (group3 == null) {
                group3 = defaultGroup;
            }
            // The loop index is passed to the mapper, so each channel gets its position in the
            // candidate list.
            resolvedChannels.add(mapper.toChannel(channelDescriptor, group3, i));
        }
        return new ChannelIndex(resolvedChannels, groupsByCategory.values());
    }

    /**
     * A null categoryId is looked up from groupId. "*" or allChannels returns every channel. A
     * known category uses the epgName map, and otherwise groupId is looked up in the lastSeen map.
     * Example: group 7 mapped to "12" returns the channels under "12". The result is a copy; an
     * unknown key gives the shared immutable empty list.
     */
    public final List getChannels(long groupId, boolean allChannels, String categoryId) {
        List source;
        if (categoryId == null) {
            categoryId = (String) this.groupCategories.get(groupId);
        }
        boolean shouldReturnAll = allChannels || "*".equals(categoryId);
        if (shouldReturnAll) {
            source = this.channels;
        } else if (categoryId != null) {
            source = (List) this.channelsByCategory.get(categoryId);
        } else {
            source = (List) this.channelsByGroup.get(groupId);
        }
        return source != null ? new ArrayList(source) : Collections.EMPTY_LIST;
    }

    /**
     * Keeps the order of ids and skips nulls, unknown ids and repeats: [3, 5, 3, null, 9] with 9
     * unknown gives [channel 3, channel 5].
     */
    public final ArrayList getChannelsByIds(Collection ids) {
        ChaineTVEntity channel;
        ArrayList result = new ArrayList();
        HashSet seenIds = new HashSet();
        for (Integer id : (Collection<Integer>) ids) {
            if (id != null) {
                channel = (ChaineTVEntity) this.channelsById.get(id);
            } else {
                channel = null;
            }
            if (channel != null && seenIds.add(id)) {
                result.add(channel);
            }
        }
        return result;
    }
}
