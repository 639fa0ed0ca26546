/*
 * Supplies DiffUtil with list sizes, identity checks, content checks and change payloads for
 * several RecyclerView lists, choosing the rules by the type fixed at construction. DiffUtil first
 * asks for both sizes, then calls areItemsTheSame to pair old and new rows, calls
 * areContentsTheSame only on pairs it accepted, and asks getChangePayload for accepted pairs whose
 * contents differ. The static helpers build identity keys and compare entities for type 4. Type 5
 * reports one extra row per list beyond the stored items, and its comparisons treat any position
 * past the end as that row.
 */
package app.dispatch;

import android.text.TextUtils;

import androidx.media3.exoplayer.analytics.ConcatAndHash;
import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.recyclerview.widget.DiffUtil;

import app.epg3.EpgAssignmentCandidate;
import app.core.StringUtils;
import app.epg3.SearchResult;
import app.privavia.PrivaViaMenuItem;
import app.ui.CardAdapter;
import app.ui.MediaItem2;
import app.ui.MyWaveSectionAdapter;
import app.ui.SectionData;
import app.ui.adapter.MixedRowAdapter;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DiffUtil callback whose rules depend on type: 0 and 1 hold MediaItem2, 2 SectionData, 3
 * EpgAssignmentCandidate, 4 search results or entities, 5 UserEntity plus one trailing row, 6 films and
 * series, any other value PrivaViaMenuItem. Both lists must hold what the type expects, or the
 * casts below throw.
 */
public final class MultiTypeDiffAdapter extends DiffUtil.Callback {
    public final int type;
    /**
     * Both lists are kept by reference as passed; changing them while DiffUtil is computing
     * changes the answers it gets.
     */
    public final ArrayList oldItems;
    public final ArrayList newItems;

    /**
     * The adapter argument is not stored: this form always builds a type 3 callback over two lists
     * of EpgAssignmentCandidate.
     */
    public MultiTypeDiffAdapter(MixedRowAdapter mixedrowadapter, ArrayList arraylist, ArrayList arraylist1) {
        super();
        type = 3;
        oldItems = arraylist;
        newItems = arraylist1;
    }

    /**
     * Any type other than 0 to 6 selects the PrivaViaMenuItem rules.
     */
    public MultiTypeDiffAdapter(ArrayList oldList, ArrayList newList, int type) {
        super();
        this.type = type;
        oldItems = oldList;
        newItems = newList;
    }

    /**
     * Compares field by field instead of using the entity's equals, so toggling isFavorite or
     * isHidden counts as a content change. scaleMode and getNumber() of the first channel must be
     * non-null. Group titles match when they normalize to the same value.
     */
    public static boolean areChannelsEqual(ChaineTVEntity channel, ChaineTVEntity other) {
        return channel.id == other.id
                && channel.sourceId == other.sourceId
                && channel.id == other.id
                && Objects.equals(channel.name, other.name)
                && Objects.equals(channel.getCustomName(), other.getCustomName())
                && Objects.equals(channel.logoUrl, other.logoUrl)
                && Objects.equals(channel.tvgId, other.tvgId)
                && Objects.equals(channel.getCategory(), other.getCategory())
                && StringUtils.normalize(channel.groupName).equals(StringUtils.normalize(other.groupName))
                && Objects.equals(channel.streamUrl, other.streamUrl)
                && Objects.equals(channel.epgName, other.epgName)
                && channel.scaleMode.equals(other.scaleMode)
                && Objects.equals(channel.position, other.position)
                && Objects.equals(channel.visibility, other.visibility)
                && channel.favorite == other.favorite
                && channel.getNumber().equals(other.getNumber())
                && channel.hidden == other.hidden;
    }

    /**
     * Every field of the entity must match.
     */
    public static boolean areEpgsEqual(EPGEntity program, EPGEntity other) {
        // Primitive fields are compared with == and object fields with Objects.equals, so two
        // nulls count as equal and a null never throws.
        return program.id == other.id
                && Objects.equals(program.channelId, other.channelId)
                && Objects.equals(program.channelKey, other.channelKey)
                && Objects.equals(program.programName, other.programName)
                && Objects.equals(program.description, other.description)
                && Objects.equals(program.startTime, other.startTime)
                && Objects.equals(program.endTime, other.endTime)
                && Objects.equals(program.extra, other.extra)
                && Objects.equals(program.subtitle, other.subtitle)
                && Objects.equals(program.searchTitle, other.searchTitle)
                && Objects.equals(program.timestamp, other.timestamp)
                && program.index == other.index
                && program.hidden == other.hidden
                && program.favorite == other.favorite
                && program.durationMinutes == other.durationMinutes
                && program.flags == other.flags;
    }

    /**
     * Identity key used by areItemsTheSame in type 4. The type prefix keeps a film, a series and a
     * channel with the same numbers apart: a film with endTime 2 and type 5 gives
     * "film_2_5_5". obj must be non-null.
     */
    public static String buildKey(Object obj) {
        if (obj instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) obj;
            return "film_" + film.endTime + "_" + film.type + "_" + film.type;
        }
        if (obj instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) obj;
            return "serie_" + serie.episodeNumber + "_" + serie.providerId + "_" + serie.providerId;
        }
        if (obj instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) obj;
            return "channel_" + channel.sourceId + "_" + channel.id + "_" + channel.id;
        }
        // A program with no channelId uses -1 in its key, so programs whose channel is unknown
        // share that part of the key and are told apart by id.
        if (obj instanceof EPGEntity) {
            EPGEntity program = (EPGEntity) obj;
            long l = -1;
            Long channelId = program.channelId;
            if (channelId != null) {
                l = channelId.longValue();
            }
            return InflateAndConcat.startBuilder(l, "program_", "_").append(program.id).toString();
        }
        if (obj instanceof SearchResult) {
            SearchResult result = (SearchResult) obj;
            long contentId = result.contentId;
            long playlistId = result.sourceId;
            Object item = result.payload;
            // Results without their own ids borrow them from the wrapped item
            if (contentId <= 0 && (item instanceof FilmEntity)) {
                FilmEntity itemFilm = (FilmEntity) item;
                contentId = itemFilm.type;
                playlistId = itemFilm.endTime;
            } else if (contentId <= 0 && (item instanceof SerieEntity)) {
                SerieEntity itemSerie = (SerieEntity) item;
                contentId = itemSerie.providerId;
                playlistId = itemSerie.episodeNumber;
            } else if (contentId <= 0 && (item instanceof ChaineTVEntity)) {
                ChaineTVEntity itemChannel = (ChaineTVEntity) item;
                contentId = itemChannel.id;
                playlistId = itemChannel.sourceId;
            } else if (contentId <= 0 && (item instanceof EPGEntity)) {
                EPGEntity itemProgram = (EPGEntity) item;
                Long programChannelId = itemProgram.channelId;
                contentId = programChannelId != null ? programChannelId.longValue() : -1L;
            }
            // Key parts are the result's type, then playlistId, then contentId appended by
            // appendWrapped with "_" arguments, then the result's id.
            StringBuilder builder = new StringBuilder();
            builder.append(result.type);
            builder.append("_");
            builder.append(playlistId);
            ConcatAndHash.appendWrapped(contentId, "_", "_", builder);
            builder.append(result.id);
            return builder.toString();
        }
        // Any other object is keyed by its hashCode, so two such items count as the same row only
        // when their hash codes are equal.
        return "unknown_" + obj.hashCode();
    }

    /**
     * Marks channel and program results, by type string or by a channel or EPG payload; the
     * literals sit on the left, so a null type does not throw. Live results get the stricter
     * field-by-field comparison in areContentsTheSame.
     */
    public static boolean isLiveItem(SearchResult result) {
        return "channel".equals(result.type)
                || "program".equals(result.type)
                || result.payload instanceof ChaineTVEntity
                || result.payload instanceof EPGEntity;
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Each branch casts to the type's item class; DiffUtil calls this only for pairs that
        // areItemsTheSame accepted.
        switch (type) {
            case 0:
                // Identity comparison: an equal but newly created item counts as changed, so fresh
                // objects are rebound on every new list.
                return oldItems.get(oldItemPosition) == newItems.get(newItemPosition);
            case 1:
                return MyWaveSectionAdapter.areItemsSame(
                        (MediaItem2) oldItems.get(oldItemPosition),
                        (MediaItem2) newItems.get(newItemPosition));
            case 2:
                // Both lists must hold SectionData whose items lists hold MediaItem2.
                SectionData oldSection = (SectionData) oldItems.get(oldItemPosition);
                SectionData newSection = (SectionData) newItems.get(newItemPosition);
                String oldTitle = oldSection.title;
                List oldEntries = oldSection.items;
                String newTitle = newSection.title;
                List newEntries = newSection.items;
                // Sections match only if the titles match and the entries pair up in order with
                // the same content type and equal items. Reordering within a section therefore
                // counts as a change.
                if (TextUtils.equals(oldTitle, newTitle) && oldEntries.size() == newEntries.size()) {
                    for (int index = 0; index < oldEntries.size(); index++) {
                        MediaItem2 oldEntry = (MediaItem2) oldEntries.get(index);
                        MediaItem2 newEntry = (MediaItem2) newEntries.get(index);
                        if (!oldEntry.type.equals(newEntry.type)
                                || !MyWaveSectionAdapter.areItemsSame(oldEntry, newEntry)) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            case 3:
                // TextUtils.equals treats two null signatures as equal, so candidates whose
                // signatures are both null never report a change.
                return TextUtils.equals(
                        EpgChannelAssignmentEditorFragment.candidateSignature((EpgAssignmentCandidate) oldItems.get(oldItemPosition)),
                        EpgChannelAssignmentEditorFragment.candidateSignature((EpgAssignmentCandidate) newItems.get(newItemPosition)));
            case 4:
                Object oldItem = oldItems.get(oldItemPosition);
                Object newItem = newItems.get(newItemPosition);
                if (oldItem instanceof SearchResult && newItem instanceof SearchResult) {
                    SearchResult oldResult = (SearchResult) oldItem;
                    SearchResult newResult = (SearchResult) newItem;
                    // When either result is live, every listed field must match and then the
                    // payloads are compared: channels and EPG entries field by field, anything
                    // else with equals. Two non-live results fall through to the check below,
                    // where they are compared with SearchResult's own equals.
                    if (isLiveItem(oldResult) || isLiveItem(newResult)) {
                        if (Objects.equals(oldResult.id, newResult.id)
                                && Objects.equals(oldResult.title, newResult.title)
                                && Objects.equals(oldResult.subtitle, newResult.subtitle)
                                && Objects.equals(oldResult.logo, newResult.logo)
                                && Objects.equals(oldResult.type, newResult.type)
                                && Objects.equals(oldResult.category, newResult.category)
                                && oldResult.sourceId == newResult.sourceId
                                && oldResult.contentId == newResult.contentId) {
                            Object oldPayload = oldResult.payload;
                            Object newPayload = newResult.payload;
                            return oldPayload instanceof ChaineTVEntity && newPayload instanceof ChaineTVEntity
                                    ? areChannelsEqual((ChaineTVEntity) oldPayload, (ChaineTVEntity) newPayload)
                                    : oldPayload instanceof EPGEntity && newPayload instanceof EPGEntity
                                    ? areEpgsEqual((EPGEntity) oldPayload, (EPGEntity) newPayload)
                                    : Objects.equals(oldPayload, newPayload);
                        } else {
                            return false;
                        }
                    }
                }
                // Bare entities, or a mix of kinds, reach this point: matching channel or EPG
                // pairs are compared field by field and other pairs with Objects.equals.
                return oldItem instanceof ChaineTVEntity && newItem instanceof ChaineTVEntity
                        ? areChannelsEqual((ChaineTVEntity) oldItem, (ChaineTVEntity) newItem)
                        : oldItem instanceof EPGEntity && newItem instanceof EPGEntity
                        ? areEpgsEqual((EPGEntity) oldItem, (EPGEntity) newItem)
                        : Objects.equals(oldItem, newItem);
            case 5:
                // Positions past the end of a list stand for the extra trailing row
                boolean oldPastEnd = oldItemPosition >= oldItems.size();
                boolean newPastEnd = newItemPosition >= newItems.size();
                if (oldPastEnd || newPastEnd) return oldPastEnd == newPastEnd;
                else {
                    UserEntity oldUser = (UserEntity) oldItems.get(oldItemPosition);
                    UserEntity newUser = (UserEntity) newItems.get(newItemPosition);
                    // Names and avatars are compared null-safely: two nulls match, while null
                    // against a value does not.
                    return oldUser.getUserId() == newUser.getUserId()
                            && (oldUser.getName() != null
                            ? oldUser.getName().equals(newUser.getName())
                            : newUser.getName() == null)
                            && (oldUser.getAvatar() != null
                            ? oldUser.getAvatar().equals(newUser.getAvatar())
                            : newUser.getAvatar() == null);
                }
            case 6:
                // As in type 0, only the same instance counts as unchanged.
                return oldItems.get(oldItemPosition) == newItems.get(newItemPosition);
            default:
                // title is left out because areItemsTheSame already matched on it. For action only
                // presence counts, so replacing one action with another is not a content change.
                PrivaViaMenuItem oldMenuItem = (PrivaViaMenuItem) oldItems.get(oldItemPosition);
                PrivaViaMenuItem newMenuItem = (PrivaViaMenuItem) newItems.get(newItemPosition);
                return Objects.equals(oldMenuItem.subtitle, newMenuItem.subtitle)
                        && Objects.equals(oldMenuItem.detail, newMenuItem.detail)
                        && Objects.equals(oldMenuItem.tag, newMenuItem.tag)
                        && oldMenuItem.enabled == newMenuItem.enabled
                        && (oldMenuItem.action == null) == (newMenuItem.action == null);
        }
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        switch (type) {
            case 0:
                // Types 0 and 1 match on the key from the item's own buildKey method, not the
                // static buildKey of this class.
                return ((MediaItem2) oldItems.get(oldItemPosition)).buildKey().equals(((MediaItem2) newItems.get(newItemPosition)).buildKey());
            case 1:
                return ((MediaItem2) oldItems.get(oldItemPosition)).buildKey().equals(((MediaItem2) newItems.get(newItemPosition)).buildKey());
            case 2:
                // The old section's header must be non-null, since equals is called on it.
                return ((SectionData) oldItems.get(oldItemPosition)).header.equals(((SectionData) newItems.get(newItemPosition)).header);
            case 3:
                // Candidates are the same row when buildChannelKey gives equal strings, two nulls
                // included; differing signatures then decide whether the row changed.
                return TextUtils.equals(
                        EpgChannelAssignmentEditorFragment.buildChannelKey((EpgAssignmentCandidate) oldItems.get(oldItemPosition)),
                        EpgChannelAssignmentEditorFragment.buildChannelKey((EpgAssignmentCandidate) newItems.get(newItemPosition)));
            case 4:
                Object oldEntry = oldItems.get(oldItemPosition);
                Object newEntry = newItems.get(newItemPosition);
                // Identity comes from the static buildKey, so two films with the same endTime and
                // type are one row even if other fields differ.
                return buildKey(oldEntry).equals(buildKey(newEntry));
            case 5:
                boolean oldPastEnd = oldItemPosition >= oldItems.size();
                boolean newPastEnd = newItemPosition >= newItems.size();
                // A trailing row matches only the other list's trailing row: with 2 old users, old
                // position 2 is the trailing row and pairs only with the new list's last position.
                if (oldPastEnd || newPastEnd) return oldPastEnd == newPastEnd;
                else return ((UserEntity) oldItems.get(oldItemPosition)).getUserId()
                        == ((UserEntity) newItems.get(newItemPosition)).getUserId();
            case 6:
                Object oldObject = oldItems.get(oldItemPosition);
                Object newObject = newItems.get(newItemPosition);
                // Films match on type, and series on seriesId plus id. Mixed or other
                // types match only when they are the same object.
                return oldObject instanceof FilmEntity && newObject instanceof FilmEntity
                        ? ((FilmEntity) oldObject).type == ((FilmEntity) newObject).type
                        && ((FilmEntity) oldObject).type == ((FilmEntity) newObject).type
                        : oldObject instanceof SerieEntity && newObject instanceof SerieEntity
                        ? ((SerieEntity) oldObject).providerId == ((SerieEntity) newObject).providerId
                        && ((SerieEntity) oldObject).providerId == ((SerieEntity) newObject).providerId
                        : oldObject == newObject;
            default:
                // Menu items are identified by title alone, so two items with the same title are
                // treated as one row; the old title must be non-null.
                return ((PrivaViaMenuItem) oldItems.get(oldItemPosition)).title.equals(((PrivaViaMenuItem) newItems.get(newItemPosition)).title);
        }
    }

    /**
     * Payloads are returned only for types 1 and 2. Type 1 sends PAYLOAD_UPDATE when
     * areContentsSame returns true and PAYLOAD_REBIND otherwise; type 2 always sends
     * PAYLOAD_CHANGE. Other types get the base class result, null, which makes RecyclerView do a
     * full rebind of the row.
     */
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        switch (type) {
            case 1:
                return MyWaveSectionAdapter.areContentsSame(
                        (MediaItem2) oldItems.get(oldItemPosition),
                        (MediaItem2) newItems.get(newItemPosition))
                        ? CardAdapter.PAYLOAD_UPDATE
                        : CardAdapter.PAYLOAD_REBIND;
            case 2:
                return MyWaveSectionAdapter.PAYLOAD_CHANGE;
            default:
                return super.getChangePayload(oldItemPosition, newItemPosition);
        }
    }

    /**
     * Type 5 counts one extra row, so 3 users give a size of 4; every other type returns the list
     * size.
     */
    @Override
    public final int getNewListSize() {
        switch (type) {
            case 0:
                return newItems.size();
            case 1:
                return newItems.size();
            case 2:
                return newItems.size();
            case 3:
                return newItems.size();
            case 4:
                return newItems.size();
            case 5:
                return 1 + newItems.size();
            case 6:
                return newItems.size();
            default:
                return newItems.size();
        }
    }

    /**
     * Mirrors getNewListSize, including the extra type 5 row, so both lists count positions the
     * same way.
     */
    @Override
    public final int getOldListSize() {
        switch (type) {
            case 0:
                return oldItems.size();
            case 1:
                return oldItems.size();
            case 2:
                return oldItems.size();
            case 3:
                return oldItems.size();
            case 4:
                return oldItems.size();
            case 5:
                return 1 + oldItems.size();
            case 6:
                return oldItems.size();
            default:
                return oldItems.size();
        }
    }
}
