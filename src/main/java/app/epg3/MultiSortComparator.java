/*
 * Implements many unrelated orderings behind one Comparator, chosen by the mode fixed at
 * construction. Orderings cover channel entries, channel assignments, EPG source items, groups,
 * group positions, episodes, playlists, films, files, stream requests and byte arrays. compare
 * casts both arguments to the type its mode expects, so each instance must be used only on
 * collections of that type, or a ClassCastException is thrown. Most orderings that can tie fall
 * back to an id, so items with equal keys still get a repeatable order. Mode values with no case
 * of their own, including 19, 20 and 22, use the default descending film score order.
 */
package app.epg3;

import android.os.PowerManager;
import android.view.animation.DecelerateInterpolator;

import app.model.ChannelAssignment;
import app.core.StreamRequest;
import app.database.adapters.GroupPosition;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;


import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

/**
 * One comparator class for many orderings; the mode selects which one.
 */
public final class MultiSortComparator implements Comparator {
    /**
     * Picks the case in compare. It is final, so an instance keeps one ordering for its whole
     * life.
     */
    public final int mode;

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        int mode = this.mode;
        // Case-insensitive string order that modes 1 and 4 use for names.
        Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;
        // Fallback for the second name in modes 3, 4 and 18. Modes 3 and 18 replace it with the
        // second argument's name when that name is non-null, so a null second name compares as
        // empty.
        String empty = "";
        switch (mode) {
            case 0:
                {
                    ChannelVisibilityItem left = (ChannelVisibilityItem) first;
                    ChannelVisibilityItem right = (ChannelVisibilityItem) second;
                    // originalPosition decides first. Equal values, including two MAX_VALUE
                    // entries, fall back to the current position. For example, orders 2 and
                    // MAX_VALUE return -1, which puts the ordered entry first.
                    int leftOrder = left.originalPosition;
                    int rightOrder = right.originalPosition;
                    // Entries without an explicit order (MAX_VALUE) go last
                    return leftOrder == rightOrder ? Integer.compare(left.position, right.position)
                            : leftOrder == Integer.MAX_VALUE ? 1 : rightOrder == Integer.MAX_VALUE ? -1 : Integer.compare(leftOrder, rightOrder);
                }
            case 1:
                {
                    ChannelAssignment left = (ChannelAssignment) first;
                    ChannelAssignment right = (ChannelAssignment) second;
                    // Plain case-insensitive order by assignment name. Both names must be
                    // non-null.
                    return comparator.compare(left.name, right.name);
                }
            case 2:
                {
                    ItemInfo left = (ItemInfo) first;
                    ItemInfo right = (ItemInfo) second;
                    int sourceCount = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
                    // A blank name gives way to the item's value. Both sides are lower-cased with
                    // Locale.ROOT, so the order does not change with the device language.
                    String leftName = EpgSourcesAdvancedActivity.isNotBlank(left.name) ? left.name : left.value;
                    String rightName = EpgSourcesAdvancedActivity.isNotBlank(right.name) ? right.name : right.value;
                    Locale locale = Locale.ROOT;
                    return leftName.toLowerCase(locale).compareTo(rightName.toLowerCase(locale));
                }
            case 3:
                {
                    GroupEntity entity = (GroupEntity) first;
                    GroupEntity entity1 = (GroupEntity) second;
                    DecelerateInterpolator interpolator = FilmsActivity.menuInterpolator;
                    String customName;
                    // A group's label is its custom name unless that is null or blank, and then
                    // its original name. Null groups and missing names become an empty string, so
                    // they sort before any named group.
                    if (entity != null) {
                        customName = entity.getCustomName();
                        if (customName == null || customName.trim().isEmpty()) {
                            customName = entity.getOriginalName();
                        }
                        if (customName == null) {
                            customName = "";
                        }
                    } else {
                        customName = "";
                    }
                    if (entity1 != null) {
                        String customName1 = entity1.getCustomName();
                        if (customName1 == null || customName1.trim().isEmpty()) {
                            customName1 = entity1.getOriginalName();
                        }
                        if (customName1 != null) {
                            empty = customName1;
                        }
                    }
                    // The comparison ignores case and has no id tie-break, so groups with the same
                    // label compare equal.
                    return customName.compareToIgnoreCase(empty);
                }
            case 4:
                {
                    GroupItem left = (GroupItem) first;
                    GroupItem right = (GroupItem) second;
                    int leftGroup = left.originalPosition;
                    int rightGroup = right.originalPosition;
                    int compare;
                    // Orders by originalPosition, then by name ignoring case with null as empty,
                    // then by id. For example, two items at position 1 named Kids and kids are
                    // ordered by id.
                    if (leftGroup != rightGroup) {
                        compare = Integer.compare(leftGroup, rightGroup);
                    } else {
                        String leftName = left.name;
                        String leftText = leftName == null ? "" : leftName;
                        String rightName = right.name;
                        int nameCompare = comparator.compare(leftText, rightName != null ? rightName : empty);
                        compare = nameCompare != 0 ? nameCompare : Long.compare(left.id, right.id);
                    }
                    return compare;
                }
            case 5:
                {
                    GroupItem left = (GroupItem) first;
                    GroupItem right = (GroupItem) second;
                    int leftPosition = left.position;
                    int rightPosition = right.position;
                    // Current position first, then id, so items sort by where they now sit.
                    return leftPosition != rightPosition ? Integer.compare(leftPosition, rightPosition) : Long.compare(left.id, right.id);
                }
            case 6:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    // Ascending episode number. Modes 7, 8 and 12 through 17 give the same order,
                    // and equal numbers compare equal.
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 7:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 8:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 9:
                {
                    GroupEntity entity = (GroupEntity) first;
                    GroupEntity entity1 = (GroupEntity) second;
                    PowerManager.WakeLock wakeLock = UpdateService.wakeLock;
                    // Group order field first, with id as the tie-break.
                    int compare = Integer.compare(entity.getOrder(), entity1.getOrder());
                    return compare == 0 ? Long.compare(entity.getId(), entity1.getId()) : compare;
                }
            case 10:
                {
                    PlaylistEntity entity = (PlaylistEntity) first;
                    PlaylistEntity entity1 = (PlaylistEntity) second;
                    PowerManager.WakeLock wakeLock = UpdateService.wakeLock;
                    // Ascending playlist id only.
                    return Long.compare(entity.getPlaylistId(), entity1.getPlaylistId());
                }
            case 11:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    // The arguments are swapped, which gives descending episode numbers: episodes
                    // 3 and 5 return 1, so episode 5 comes first.
                    return Integer.compare(entity1.episodeNumber, entity.episodeNumber);
                }
            case 12:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 13:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 14:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 15:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 16:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 17:
                {
                    EpisodeEntity entity = (EpisodeEntity) first;
                    EpisodeEntity entity1 = (EpisodeEntity) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    return Integer.compare(entity.episodeNumber, entity1.episodeNumber);
                }
            case 18:
                {
                    FilmEntity entity = (FilmEntity) first;
                    FilmEntity entity1 = (FilmEntity) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    String name;
                    // Null films and null titles count as an empty title, and titles compare
                    // ignoring case.
                    if (entity == null || (name = entity.title) == null) {
                        name = "";
                    }
                    if (entity1 != null) {
                        String name1 = entity1.title;
                        if (name1 != null) {
                            empty = name1;
                        }
                    }
                    return name.compareToIgnoreCase(empty);
                }
            case 21:
                {
                    File file = (File) first;
                    // The arguments are swapped, so the newest file comes first. A file that does
                    // not exist reports lastModified 0 and sorts last.
                    return Long.compare(((File) second).lastModified(), file.lastModified());
                }
            case 23:
                {
                    StreamRequest left = (StreamRequest) first;
                    StreamRequest right = (StreamRequest) second;
                    // Descending stream id first.
                    int compare = Integer.compare(right.streamId, left.streamId);
                    if (compare == 0) {
                        // Source id, in descending order, decides only between requests with the
                        // same command name. If the commands differ or the source ids match,
                        // stream name and then logo decide in ascending order. All four of these
                        // fields must be non-null.
                        if (left.commandName.equals(right.commandName)) {
                            compare = Long.compare(right.sourceId, left.sourceId);
                            if (compare != 0) {
                                return compare;
                            }
                        }
                        // String.compareTo is case-sensitive here, unlike the name orders in modes
                        // 1, 3, 4 and 18.
                        compare = left.streamName.compareTo(right.streamName);
                        if (compare == 0) {
                            compare = left.streamLogo.compareTo(right.streamLogo);
                        }
                    }
                    return compare;
                }
            case 24:
                {
                    GroupPosition left = (GroupPosition) first;
                    GroupPosition right = (GroupPosition) second;
                    // Ties on position leave the group id to settle the order. For example, two
                    // groups at position 0 with ids 4 and 9 give -1.
                    int compare = Integer.compare(left.position, right.position);
                    // Wrapper position, then group id. Modes 24, 25 and 27 share this order.
                    return compare == 0 ? Long.compare(left.group.getId(), right.group.getId()) : compare;
                }
            case 25:
                {
                    GroupPosition left = (GroupPosition) first;
                    GroupPosition right = (GroupPosition) second;
                    int compare = Integer.compare(left.position, right.position);
                    return compare == 0 ? Long.compare(left.group.getId(), right.group.getId()) : compare;
                }
            case 26:
                {
                    GroupPosition left = (GroupPosition) first;
                    GroupPosition right = (GroupPosition) second;
                    // Unlike modes 24, 25 and 27, this uses the group's own order field rather
                    // than the wrapper's position.
                    int compare = Integer.compare(left.group.getOrder(), right.group.getOrder());
                    return compare == 0 ? Long.compare(left.group.getId(), right.group.getId()) : compare;
                }
            case 27:
                {
                    GroupPosition left = (GroupPosition) first;
                    GroupPosition right = (GroupPosition) second;
                    int compare = Integer.compare(left.position, right.position);
                    return compare == 0 ? Long.compare(left.group.getId(), right.group.getId()) : compare;
                }
            case 28:
                {
                    byte[] bytes = (byte[]) first;
                    byte[] bytes1 = (byte[]) second;
                    // Shorter arrays come first. Arrays of equal length compare byte by byte as
                    // signed values, so a byte of -1 sorts before 1 because the result is -1 - 1 =
                    // -2.
                    if (bytes.length == bytes1.length) {
                        for (int i = 0; i < bytes.length; i++) {
                            byte value = bytes[i];
                            byte value1 = bytes1[i];
                            if (value != value1) {
                                return value - value1;
                            }
                        }
                        return 0;
                    }
                    // Both lengths are non-negative ints, so their difference cannot overflow.
                    return bytes.length - bytes1.length;
                }
            default:
                {
                    FilmEntity entity = (FilmEntity) first;
                    // Descending score, with the arguments swapped: scores 7 and 9 return 1, which
                    // places the score-9 film first.
                    return Integer.compare(((FilmEntity) second).score, entity.score);
                }
        }
    }

    /**
     * The mode must match the element type of the collection being sorted, because compare casts
     * without checking.
     */
    public MultiSortComparator(int mode) {
        this.mode = mode;
    }

    /**
     * Always selects mode 3, the group label order. The activity argument is not stored.
     */
    public MultiSortComparator(FilmsActivity filmsActivity) {
        this.mode = 3;
    }
}
