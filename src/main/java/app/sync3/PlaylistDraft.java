package app.sync3;

import app.stalker.StalkerConfig;

import java.util.ArrayList;

/**
 * Mutable playlist record. dirty and pendingChanges are transient, so serializers that honor
 * transient skip them. autoUpdate, enabled and visible start as true.
 */
public final class PlaylistDraft {
	public boolean favorite;
	public boolean deleted;
	public long lastSyncTime;
	public Long remoteId;
	public PendingOperations filterState;
	public Long groupId;
	public Boolean allowSync;
	public transient boolean dirty;
	public long createdAt;
	public String id;
	public String name;
	public String url;
	public String logo;
	public String description;
	public String categoryName;
	public String groupName;
	public boolean hidden;
	public boolean active;
	public long version;
	public boolean syncing;
	public long sortOrder;
	public String etag;
	public StalkerConfig cacheEntry;
	public boolean pinned;
	public boolean archived;
	public boolean locked;
	public long updatedAt;
	public boolean autoUpdate = true;
	public boolean enabled = true;
	public final transient ArrayList pendingChanges = new ArrayList();
	public final ArrayList channels = new ArrayList();
	public boolean visible = true;
	public final ArrayList groups = new ArrayList();
	public final ArrayList categories = new ArrayList();
	public final ArrayList items = new ArrayList();
}
