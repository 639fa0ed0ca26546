/*
 * Captures an immutable view of one playlist's group menu. The constructor deep-copies the
 * playlist and group entities, giving each Date field a new Date object. It also wraps the counts
 * in an unmodifiable, insertion-ordered copy, so later changes to the copied source fields do not
 * show through. countOf and isVisible then answer per-id lookups from that copied count map.
 */
package app.groupmenu;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MenuSnapshot {
  public final PlaylistEntity playlist;
  public final List<GroupEntity> groups;
  public final List<GroupEntity> hiddenGroups;
  public final Map<Long, Integer> counts;
  public final int total;
  public final boolean hideEmpty;
  public final boolean showAll;

  public MenuSnapshot(
      PlaylistEntity playlist,
      List<GroupEntity> groups,
      List<GroupEntity> hiddenGroups,
      Map<Long, Integer> counts,
      int total,
      boolean hideEmpty,
      boolean showAll) {
    // The playlist must be non-null, because copyPlaylist reads its fields directly.
    this.playlist = copyPlaylist(playlist);
    this.groups = copyGroups(groups);
    this.hiddenGroups = copyGroups(hiddenGroups);
    this.counts = Collections.unmodifiableMap(new LinkedHashMap<>(counts));
    // A negative total is stored as 0; for example, -5 becomes 0.
    this.total = Math.max(0, total);
    this.hideEmpty = hideEmpty;
    this.showAll = showAll;
  }

  public static PlaylistEntity copyPlaylist(PlaylistEntity playlist) {
    PlaylistEntity copy = new PlaylistEntity();
    copy.playlistId = playlist.playlistId;
    copy.userOwnerId = playlist.userOwnerId;
    copy.name = playlist.name;
    copy.type = playlist.type;
    copy.serverUrl = playlist.serverUrl;
    copy.username = playlist.username;
    copy.password = playlist.password;
    copy.isActive = playlist.isActive;
    copy.displayOrder = playlist.displayOrder;
    copy.addedDate = playlist.addedDate != null
            ? new java.util.Date(playlist.addedDate.getTime())
            : null;
    copy.lastUpdateDate = playlist.lastUpdateDate != null
            ? new java.util.Date(playlist.lastUpdateDate.getTime())
            : null;
    copy.epgUrl = playlist.epgUrl;
    return copy;
  }

  public static List<GroupEntity> copyGroups(List<GroupEntity> source) {
    List<GroupEntity> out = new ArrayList<>(source.size());
    // Null entries are dropped, so the copy can be shorter than the source list.
    for (GroupEntity group : source) {
      if (group == null) {
        continue;
      }
      GroupEntity copy = new GroupEntity();
      copy.id = group.id;
      copy.playlistId = group.playlistId;
      copy.categoryId = group.categoryId;
      copy.originalName = group.originalName;
      copy.customName = group.customName;
      copy.type = group.type;
      copy.order = group.order;
      copy.addedOn = group.addedOn != null ? new java.util.Date(group.addedOn.getTime()) : null;
      copy.isVisible = group.isVisible;
      copy.userId = group.userId;
      copy.isCustom = group.isCustom;
      copy.isAllPlaylists = group.isAllPlaylists;
      copy.accentColor = group.accentColor;
      copy.syncUuid = group.syncUuid;
      copy.syncUpdatedAt = group.syncUpdatedAt;
      out.add(copy);
    }
    return Collections.unmodifiableList(out);
  }

  /**
   * Returns 0 for a missing id and clamps a stored negative count to 0; for example, a stored -3
   * reads as 0.
   */
  public final int countOf(long playlistId) {
    Integer count = counts.get(playlistId);
    return count != null ? Math.max(0, count) : 0;
  }

  /**
   * When showAll is false, an id is visible only if it has a count entry, even an entry of zero.
   */
  public final boolean isVisible(long playlistId) {
    return showAll || counts.containsKey(playlistId);
  }
}
