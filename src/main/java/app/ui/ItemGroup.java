package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of remote items to resolve: SyncManager.fetchItemsForGroups reads items and
 * episodeMode, and stores the resolved display items in mediaItems.
 */
public final class ItemGroup {
    public final SectionId key;
    public final String label;
    public final List items;
    public final boolean episodeMode;
    /** Empty until fetchItemsForGroups has resolved the group. */
    public List mediaItems = new ArrayList();

    public ItemGroup(SectionId key, String label, List items, boolean episodeMode) {
        this.key = key;
        this.label = label;
        this.items = items;
        this.episodeMode = episodeMode;
    }
}
