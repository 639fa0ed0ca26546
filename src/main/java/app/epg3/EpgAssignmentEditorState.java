package app.epg3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The channel assignment editor's state for one channel: the channel's name, tvgId and logo, the
 * id and name of its group and the playlist's name (the placeholder scopes), the
 * playlist's guide sources with the tvgId each source gives the channel (and the sources
 * whose map of the channel is locked; sourceLogoUrls stays empty, as no table holds a guide
 * channel's own logo), the stored
 * mapping spec and logo mode, and the override's preferred source and strict flag. Lists and maps
 * start empty and strings that the editor trims start empty.
 */
public final class EpgAssignmentEditorState {
    public String name;
    public Long groupId;
    public String groupName;
    public String playlistName;
    public String tvgId;
    public String channelLogoUrl;
    public String providerLogoUrl = "";
    public String logoMode;
    public String mappingSpec;
    public Long preferredSourceId;
    public boolean strictMode;
    public ArrayList<EpgAssignmentSource> sources = new ArrayList<>();
    public HashMap<Long, String> sourceTvgIds = new HashMap<>();
    public HashMap<Long, String> sourceLogoUrls = new HashMap<>();
    public HashSet<Long> lockedSourceIds = new HashSet<>();
}
