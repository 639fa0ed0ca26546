/*
 * Runs one of two jobs, chosen by which constructor built the instance, and the same fields hold
 * different things for each. Type 0 applies a rebuilt group list to the subscription screen. It
 * checks the captured token against the activity's changeCounter, shows or hides the action strip,
 * and may move focus to a hero action or the first action. Type 1 reads a playlist's locks through
 * GroupLockDao and fills the sets of the given ParentalFilter in place. It first collects locked
 * group ids, then adds content, EPG and collection keys only for items in those groups.
 */
package app.callbacks2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.groups.ParentalFilter;
import app.http.BitrateSample;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupLockEntity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import films.adapter.ActionItem;
import locks.LockedChannel;
import locks.LockedTitle;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * {@code 0} = applies a group list to the subscription screen and restores focus,
 * {@code 1} = collects the locked groups of a playlist into a {@link ParentalFilter}.
 */
public final class GroupLockRunnable implements Runnable {
    /**
     * Holds the SubscriptionActivity for type 0 or the AppDatabase for type 1. run casts it
     * according to type, so the wrong object for a type fails with a ClassCastException.
     */
    public final Object target;
    /**
     * For type 0 this is a rebuild token compared with the activity's changeCounter. For type 1 it
     * is the playlist whose locks are queried.
     */
    public final long playlistId;
    /**
     * Holds the group list for type 0, or the optional exclusion sample for type 1, where null
     * excludes nothing.
     */
    public final Object data;
    /**
     * Holds the hero action id for type 0, which may be null, or the ParentalFilter whose sets are
     * filled for type 1.
     */
    public final Object holder;
    /**
     * For type 0 this decides whether focus may be moved. For type 1 it decides whether locked
     * titles add collection keys.
     */
    public final boolean includeEntries;
    /**
     * For type 0 this decides whether any focus handling runs for a non-empty list. For type 1 it
     * decides whether locked channels add EPG keys.
     */
    public final boolean includeItems;
    public final int type;

    /**
     * The type 0 constructor stores allowFilter in includeItems and prune in includeEntries.
     */
    public GroupLockRunnable(SubscriptionActivity owner, long playlistId, ArrayList included,
            boolean allowFilter, boolean prune, Long heroId) {
        this.type = 0;
        this.target = owner;
        this.playlistId = playlistId;
        this.data = included;
        this.includeItems = allowFilter;
        this.includeEntries = prune;
        this.holder = heroId;
    }

    /**
     * The type 1 constructor stores groupsOnly in includeItems, which gates the channel pass, and
     * itemsOnly in includeEntries, which gates the title pass.
     */
    public GroupLockRunnable(AppDatabase db, long playlistId, BitrateSample entry, ParentalFilter cache,
            boolean groupsOnly, boolean itemsOnly) {
        this.type = 1;
        this.target = db;
        this.playlistId = playlistId;
        this.data = entry;
        this.holder = cache;
        this.includeItems = groupsOnly;
        this.includeEntries = itemsOnly;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                SubscriptionActivity activity = (SubscriptionActivity) this.target;
                ArrayList groups = (ArrayList) this.data;
                Long heroId = (Long) this.holder;
                long currentPlaylistId = activity.changeCounter;
                // Ignore the callback of an older rebuild (token no longer changeCounter)
                if (this.playlistId == currentPlaylistId) {
                    // An empty list hides the strip and skips all focus work below.
                    boolean empty = groups.isEmpty();
                    activity.actionsRecycler.setVisibility(!empty ? View.VISIBLE : View.GONE);
                    // The focus chain is refreshed after the visibility change, so neighbouring
                    // views see whether the strip is present.
                    activity.updateFocusChain();
                    if (!empty && includeItems) {
                        boolean prune = this.includeEntries;
                        if (prune) {
                            View currentFocus = activity.getCurrentFocus();
                            if (currentFocus != null) {
                                RecyclerView groupList = activity.actionsRecycler;
                                View ancestor = currentFocus;
                                // Walks up the parent chain from the focused view. Reaching
                                // actionsRecycler means focus is already inside the list, so the
                                // loop exits to the focused-item check. Running out of View
                                // parents leads to the outside-focus test below.
                                while (true) {
                                    if (ancestor != null) {
                                        if (ancestor == groupList) {
                                            break;
                                        }
                                        if (ancestor.getParent() instanceof View) {
                                            ancestor = (View) ancestor.getParent();
                                            continue;
                                        }
                                    }
                                    // Focus lies outside the list: only take it from the anchor, the content root or an id-less container
                                    if (currentFocus != activity.focusAnchor && currentFocus.getId() != android.R.id.content
                                            && (!(currentFocus instanceof ViewGroup) || currentFocus.getId() != -1)) {
                                        // Focus on a real view outside the list is left where the
                                        // user put it, so neither the hero action nor the first
                                        // action is focused.
                                        return;
                                    }
                                    break;
                                }
                            }
                            // Reads the ActionItem tag of the focused row, if there is one, to
                            // learn which action the user is on.
                            View listView = activity.actionsRecycler;
                            Long focusedId = null;
                            if (listView != null) {
                                View focused = listView.findFocus();
                                Object tag;
                                if (focused != null) {
                                    tag = focused.getTag();
                                } else {
                                    tag = null;
                                }
                                if (tag instanceof ActionItem) {
                                    focusedId = ((ActionItem) tag).id;
                                }
                            }
                            // When the user already sits on an action other than the hero, that
                            // action keeps focus. For example, focused id 7 with hero 3 returns
                            // here, while focused 3 with hero 3 goes on to the refocus step.
                            if (focusedId != null && (heroId == null || !focusedId.equals(heroId))) {
                                return;
                            }
                        }
                        // Tries the hero action first. When heroId is null or focusActionById
                        // reports failure, and prune is set, focus falls back to the first action.
                        // With prune false, only the hero attempt is made, and the current-focus
                        // checks above are skipped.
                        if ((heroId == null || !activity.focusActionById(heroId)) && prune) {
                            activity.focusFirstAction();
                        }
                    }
                }
                return;
            }
            default: {
                AppDatabase database = (AppDatabase) this.target;
                BitrateSample exclusions = (BitrateSample) this.data;
                ParentalFilter filter = (ParentalFilter) this.holder;
                // The filter's own set is filled and read back. Ids already in it before this run
                // therefore also count as locked in the later passes.
                HashSet groupIds = filter.blockedGroupIds;
                GroupLockDao dao = database.groupLockDao();
                long playlistId = this.playlistId;
                // Each locked category adds its groupId unless exclusions reports that group as
                // excluded for this playlist.
                ArrayList locks = dao.getLockedCategories(playlistId);
                int lockCount = locks.size();
                int lockIndex = 0;
                while (lockIndex < lockCount) {
                    Object element = locks.get(lockIndex);
                    lockIndex++;
                    GroupLockEntity lock = (GroupLockEntity) element;
                    if (exclusions != null && exclusions.excludes(playlistId, lock.groupId)) {
                        continue;
                    }
                    groupIds.add(lock.groupId);
                }
                // With no locked group ids, the entry, channel and title queries are all skipped.
                if (!groupIds.isEmpty()) {
                    ArrayList entries = dao.getLockedGroupEntries(playlistId);
                    int entryCount = entries.size();
                    int entryIndex = 0;
                    while (entryIndex < entryCount) {
                        Object element = entries.get(entryIndex);
                        entryIndex++;
                        CustomGroupEntryEntity entry = (CustomGroupEntryEntity) element;
                        if (groupIds.contains(entry.groupId)) {
                            HashSet contentKeys = filter.blockedContentKeys;
                            String contentType = entry.contentType;
                            // The key is built by ParentalFilter.contentKey from the entry's own
                            // playlist id, content id and content type.
                            contentKeys.add(ParentalFilter.contentKey(entry.playlistId, entry.contentId, contentType));
                        }
                    }
                    if (includeItems) {
                        // This pass runs only when includeItems is set.
                        ArrayList records = dao.getLockedChannels(playlistId);
                        int recordCount = records.size();
                        int recordIndex = 0;
                        while (recordIndex < recordCount) {
                            Object element = records.get(recordIndex);
                            recordIndex++;
                            LockedChannel record = (LockedChannel) element;
                            // Channels are matched on their blocking group against the locked
                            // group ids; channels with a null tvg id are skipped.
                            if (groupIds.contains(record.blockingGroupId)) {
                                String recordValue = record.tvgId;
                                if (recordValue != null) {
                                    filter.blockedEpgKeys.add(ParentalFilter.epgKey(record.playlistId, recordValue));
                                }
                            }
                        }
                    }
                    if (this.includeEntries) {
                        // This pass runs only when includeEntries is set. Titles are matched like
                        // channels, on blockingGroupId.
                        ArrayList keyValues = dao.getLockedTitles(playlistId);
                        int keyValueCount = keyValues.size();
                        int keyValueIndex = 0;
                        while (keyValueIndex < keyValueCount) {
                            Object element = keyValues.get(keyValueIndex);
                            keyValueIndex++;
                            LockedTitle keyValue = (LockedTitle) element;
                            if (groupIds.contains(keyValue.blockingGroupId)) {
                                String entryValue = keyValue.tmdbId;
                                // Blank ids and "0" (after trimming) are skipped. For example,
                                // type "VOD" with id " 5 " is stored as "VOD:5".
                                if (entryValue != null && !entryValue.trim().isEmpty() && !"0".equals(keyValue.tmdbId.trim())) {
                                    filter.blockedCollectionKeys.add(keyValue.contentType + ":" + keyValue.tmdbId.trim());
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
