package app.sync3;

import app.stalker.StalkerConfig;

import java.util.ArrayList;

/**
 * One playlist of the cloud-sync payload: built for upload (FilmDaoImpl.playlistsToMap sends its keys)
 * and read back from a pull (PlaylistSyncPuller). localPlaylist and pendingChanges are transient, so
 * serializers that honor transient skip them. favoritesSyncEnabled, historySyncEnabled and
 * serverUrlsV2Stored start as true.
 */
public final class PlaylistDraft {
	public boolean serverUrlsV2Changed;
	public boolean epgSourcesV2Set;
	public long localPlaylistId;
	public Long syncCursor;
	public PendingOperations groupState;
	public Long groupSyncCursor;
	public Boolean groupStateExists;
	public transient boolean localPlaylist;
	public long serverUrlsVersion;
	public String name;
	public String remotePlaylistUuid;
	public String username;
	public String epgUrl;
	public String password;
	public String type;
	public String serverUrl;
	public boolean serverUrlsV2Set;
	public boolean hasEpgField;
	public long xtreamCredentialsVersion;
	public boolean epgSourcesV2Changed;
	public long epgSourcesVersion;
	public String credentialsVisibility;
	public StalkerConfig stalkerConfig;
	public boolean epgUrlChanged;
	public boolean isActive;
	public boolean credentialsChanged;
	public long lastUpdatedAt;
	public boolean favoritesSyncEnabled = true;
	public boolean historySyncEnabled = true;
	public final transient ArrayList pendingChanges = new ArrayList();
	public final ArrayList<PlaylistSource> epgSources = new ArrayList<>();
	public boolean serverUrlsV2Stored = true;
	public final ArrayList<SyncState> favorites = new ArrayList<>();
	public final ArrayList<WatchHistoryEntry> history = new ArrayList<>();
	public final ArrayList<StatusInfo> serverUrls = new ArrayList<>();
}
