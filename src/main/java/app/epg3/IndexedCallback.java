/*
 * Acts as one Kotlin one-argument function whose behaviour is fixed by the kind number given at
 * construction. This lets one class serve as a key selector, filter predicate, label getter or
 * empty callback. invoke casts its argument to the type that kind expects and returns an id, a
 * Boolean test result, a string, a channel or Unit. The caller must pass an object of the matching
 * type, since a mismatch throws ClassCastException. Several kinds share the same logic; for
 * example, 0, 6, 13 and 17 all return a group id boxed as Long.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class IndexedCallback implements Function1 {
    /**
     * Set once at construction; selects the branch in invoke on every call.
     */
    public final int kind;

    public IndexedCallback(int callbackKind) {
        this.kind = callbackKind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object result;
        switch (this.kind) {
            case 0:
                GroupEntity group = (GroupEntity) obj;
                // The primitive id is boxed so it can be returned as Object, for example as a
                // grouping or sort key.
                result = Long.valueOf(group.id);
                break;
            case 1:
                PlaylistEntity playlist = (PlaylistEntity) obj;
                result = playlist.playlistId;
                break;
            case 2:
                ChaineFavoriteEntity favorite = (ChaineFavoriteEntity) obj;
                result = favorite.playlistId;
                break;
            case 3:
                ChaineTVEntity visibleChannel = (ChaineTVEntity) obj;
                // True for channels not marked hidden, so it works as a keep-visible filter.
                result = Boolean.valueOf(!visibleChannel.hidden);
                break;
            case 4:
                CustomGroupEntryEntity groupEntry = (CustomGroupEntryEntity) obj;
                result = groupEntry.playlistId;
                break;
            case 6:
                GroupEntity group2 = (GroupEntity) obj;
                result = Long.valueOf(group2.id);
                break;
            case 7:
                // Kinds 7, 10 and 11 ignore the argument and just return Unit.
                result = Unit.INSTANCE;
                break;
            case 8:
                BaseItem item = (BaseItem) obj;
                // Cast without a type check: any BaseItem that is not a SimpleChannel throws here,
                // unlike kind 15.
                result = ((SimpleChannel) item).channelId;
                break;
            case 9:
                ProgramGuideSchedule programEntry = (ProgramGuideSchedule) obj;
                // Null unless the entry exists and has a non-blank video URL; for example, a URL
                // made only of spaces gives null.
                result = null;
                if (programEntry != null) {
                    String videoUrl = programEntry.videoUrl;
                    if (videoUrl != null && !StringsKt.isBlank(videoUrl)) {
                        result = videoUrl;
                    }
                }
                break;
            case 10:
                result = Unit.INSTANCE;
                break;
            case 11:
                result = Unit.INSTANCE;
                break;
            case 12:
                GroupEntity customGroup = (GroupEntity) obj;
                // True only for custom groups with a positive id, so a custom group with id 0
                // gives false.
                result = Boolean.valueOf(customGroup.isCustom && customGroup.id > 0);
                break;
            case 13:
                GroupEntity group3 = (GroupEntity) obj;
                result = Long.valueOf(group3.id);
                break;
            case 14:
                BaseItem item2 = (BaseItem) obj;
                result = ((SimpleChannel) item2).channelId;
                break;
            case 15:
                BaseItem item3 = (BaseItem) obj;
                // Items that are not channels map to null instead of throwing.
                result = item3 instanceof SimpleChannel ? (SimpleChannel) item3 : null;
                break;
            case 16:
                GroupEntity customGroup2 = (GroupEntity) obj;
                result = Boolean.valueOf(customGroup2.isCustom && customGroup2.id > 0);
                break;
            case 17:
                GroupEntity group4 = (GroupEntity) obj;
                result = Long.valueOf(group4.id);
                break;
            case 18:
                SimpleChannel simpleChannel = (SimpleChannel) obj;
                // True when the channel's tvg id has at least one non-whitespace character.
                result = !StringsKt.isBlank(simpleChannel.getTvgId());
                break;
            case 19:
                // The argument must be a Long; true only for positive values, so 0 and negatives
                // give false.
                result = Boolean.valueOf(((Long) obj).longValue() > 0);
                break;
            case 20:
                ChaineTVEntity channel = (ChaineTVEntity) obj;
                // Falls back from a null or blank display name to the raw name, then to an empty
                // string, so the result is never null.
                String displayName = channel.getDisplayName();
                if (displayName != null && !StringsKt.isBlank(displayName)) {
                    return displayName;
                }
                return channel.name != null ? channel.name : "";
            case 21:
                ChaineTVEntity channel2 = (ChaineTVEntity) obj;
                String tvgId = channel2.tvgId;
                // Null or blank tvg ids are normalised to null.
                return (tvgId == null || StringsKt.isBlank(tvgId)) ? null : tvgId;
            case 22:
                // Kinds 22 to 28 return the title or subtitle of a recording choice. Kind 26
                // returns null without reading its argument.
                RecordingDestinationChoice choice = (RecordingDestinationChoice) obj;
                return choice.title;
            case 23:
                RecordingDestinationChoice choice2 = (RecordingDestinationChoice) obj;
                return choice2.subtitle;
            case 24:
                RecordingFolderChoice choice3 = (RecordingFolderChoice) obj;
                return choice3.title;
            case 25:
                RecordingFolderChoice choice4 = (RecordingFolderChoice) obj;
                return choice4.subtitle;
            case 26:
                return null;
            case 27:
                RecordingFolderChoice choice5 = (RecordingFolderChoice) obj;
                return choice5.title;
            case 28:
                RecordingFolderChoice choice6 = (RecordingFolderChoice) obj;
                return choice6.subtitle;
            default:
                // Any kind above 28 reads the title of a RecordingFolderBrowserEntry.
                RecordingFolderBrowserEntry folderEntry = (RecordingFolderBrowserEntry) obj;
                return folderEntry.getTitle();
        }
        return result;
    }
}
