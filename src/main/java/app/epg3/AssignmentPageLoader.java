/*
 * Builds one page of search results for the channel assignment catalog. It has two branches: mode
 * 0 pages string program keys and turns them into ItemDetails, and any other mode pages integer
 * channel ids into ChannelAssignment records. Each branch first asks the fragment's channelMatcher
 * for an indexed batch. A null batch sets the fragment's pending flag and hands the whole page to
 * the fragment's in-memory search. Otherwise it keeps fetching batches from a running offset until
 * the page is full or a short batch ends the index. A query restarting at offset 0 re-probes the
 * index and clears the fragment's matching search-result list.
 */
package app.epg3;

import android.text.TextUtils;

import app.content.EpgChannelMatcher;
import app.model.ChannelAssignment;
import app.content.ItemDetails;
import app.core.StringUtils;
import app.film.PageResult;

import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.CancellationException;

public final class AssignmentPageLoader implements Resolver {

    /**
     * Selects the branch in resolve: 0 searches program keys, and every other value searches
     * channel ids.
     */
    public final int mode;
    public final EpgChannelAssignmentCatalogFragment fragment;

    public AssignmentPageLoader(EpgChannelAssignmentCatalogFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final PageResult resolve(int offset, int limit, String query) {
        switch (mode) {
            case 0: {
                EpgChannelAssignmentCatalogFragment fragment = this.fragment;
                // Lookups resolved here go into a copy, so fragment.channelsById is not changed.
                HashMap channelByName = new HashMap<>(fragment.channelsById);
                ArrayList orderedPrograms = fragment.channelSnapshot;
                Long selectedTargetGroupId = fragment.sourceFilter;
                boolean excludeLinkedSources = fragment.onlyUnassigned;
                int nextOffset = Math.max(0, offset);
                ArrayList pageItems = new ArrayList<>(limit);
                ArrayList cachedBatch;

                // Offset 0 starts a query: the first batch both serves the page and decides
                // channelsPending, which later pages of the same query (offset > 0) rely on
                // without probing again.
                if (nextOffset == 0) {
                    cachedBatch = fragment.channelMatcher.searchProgramKeys(fragment.userId,
                            fragment.playlistId, query, selectedTargetGroupId, 0, limit);
                    fragment.channelsPending = cachedBatch == null;
                    fragment.channelSearchResults.clear();
                } else {
                    cachedBatch = null;
                }

                // When the index was unavailable for this query, every page goes to the in-memory
                // search at the end of this branch.
                if (!fragment.channelsPending) {
                    int pageSize = limit;
                    boolean hasMore = true;
                    while (pageItems.size() < limit && hasMore) {
                        // Interruption is checked between batches, so a cancelled load throws
                        // CancellationException instead of returning a partial page.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new CancellationException();
                        }

                        if (cachedBatch == null) {
                            // Only the remaining room is requested, never less than 1; with limit
                            // 20 and 15 items kept, the next batch asks for 5.
                            pageSize = Math.max(1, limit - pageItems.size());
                            cachedBatch = fragment.channelMatcher.searchProgramKeys(fragment.userId,
                                    fragment.playlistId, query, selectedTargetGroupId, nextOffset, pageSize);
                        }

                        // Indexed search unavailable: fall back to the in-memory search
                        if (cachedBatch == null) {
                            fragment.channelsPending = true;
                            fragment.channelSearchResults.clear();
                            // The in-memory result replaces the page entirely, so items collected
                            // earlier in this call are not returned.
                            return fragment.searchChannels(query, nextOffset, limit, orderedPrograms,
                                    selectedTargetGroupId, excludeLinkedSources);
                        }

                        int lastBatchSize = cachedBatch.size();
                        nextOffset += lastBatchSize;
                        // A batch shorter than requested means the index has no more rows; the
                        // first batch was requested with pageSize equal to limit, so the same test
                        // applies to it.
                        hasMore = lastBatchSize == pageSize;

                        // Only keys not yet in the copied map are looked up, so keys resolved by
                        // an earlier batch are not queried again.
                        ArrayList missingKeys = new ArrayList<>();
                        for (Object item : cachedBatch) {
                            String candidateKey = (String) item;
                            if (!TextUtils.isEmpty(candidateKey) && !channelByName.containsKey(candidateKey)) {
                                missingKeys.add(candidateKey);
                            }
                        }

                        if (!missingKeys.isEmpty()) {
                            EpgChannelMatcher repository = fragment.channelMatcher;
                            long userId = fragment.userId;
                            long playlistId = fragment.playlistId;
                            ArrayList relationships;
                            // Without positive user and playlist ids no lookup happens, and
                            // missing keys stay unresolved, giving a null entity below.
                            if (userId > 0L && playlistId > 0L && !missingKeys.isEmpty()) {
                                // The set drops duplicate normalized keys while keeping first-seen
                                // order; keys that normalize to empty are left out.
                                AbstractCollection normalizedKeys = new LinkedHashSet<>();
                                for (Object item : missingKeys) {
                                    String candidateKey = (String) item;
                                    EpgChannelMatcher.ensureReady();
                                    String normalizedKey = StringUtils.normalizeKey(candidateKey);
                                    if (!TextUtils.isEmpty(normalizedKey)) {
                                        normalizedKeys.add(normalizedKey);
                                    }
                                }
                                if (normalizedKeys.isEmpty()) {
                                    relationships = new ArrayList<>();
                                } else {
                                    // Results are stored under each relationship's title, so a raw
                                    // candidate key resolves only when some relationship's title
                                    // equals it exactly; a later relationship with the same title
                                    // replaces an earlier one.
                                    relationships = repository.getProgramRelationships(userId, playlistId,
                                            repository.findMatchingKeys(playlistId, new ArrayList<>(normalizedKeys)));
                                }
                            } else {
                                relationships = new ArrayList<>();
                            }

                            for (Object item : relationships) {
                                ItemDetails relationship = (ItemDetails) item;
                                if (relationship != null && !TextUtils.isEmpty(relationship.title)) {
                                    channelByName.put(relationship.title, relationship);
                                }
                            }
                        }

                        for (Object item : cachedBatch) {
                            String candidateKey = (String) item;
                            if (TextUtils.isEmpty(candidateKey)) {
                                continue;
                            }
                            // An unresolved key yields null here, and that null is passed to
                            // matchesFilters as is.
                            ItemDetails entity = (ItemDetails) channelByName.get(candidateKey);
                            if (EpgChannelAssignmentCatalogFragment.matchesFilters(entity,
                                    selectedTargetGroupId, excludeLinkedSources)) {
                                pageItems.add(entity);
                            }
                        }

                        // An empty batch always stops paging.
                        if (lastBatchSize == 0) {
                            hasMore = false;
                        }
                        // Clearing the batch makes the next iteration fetch from nextOffset; only
                        // the first iteration at offset 0 reuses the probe batch.
                        cachedBatch = null;
                    }

                    return new PageResult(nextOffset, pageItems, hasMore);
                }
                return fragment.searchChannels(query, nextOffset, limit, orderedPrograms,
                        selectedTargetGroupId, excludeLinkedSources);
            }
            default: {
                EpgChannelAssignmentCatalogFragment fragment = this.fragment;
                // A copy of epgChannelsById; this branch only reads it.
                HashMap assignmentByProgramKey = new HashMap<>(fragment.epgChannelsById);
                ArrayList unassignedSourceKeys = fragment.epgChannelSnapshot;
                boolean excludeAssignedSources = fragment.pickerOnlyUnassigned;
                int nextOffset = Math.max(0, offset);
                ArrayList pageItems = new ArrayList<>(limit);
                ArrayList cachedBatch;

                if (nextOffset == 0) {
                    // Unlike mode 0, the channel-id search takes no target-group filter.
                    cachedBatch = fragment.channelMatcher.searchLocalChannelIds(fragment.userId, fragment.playlistId, query, 0, limit);
                    fragment.assignmentsPending = cachedBatch == null;
                    fragment.epgSearchResults.clear();
                } else {
                    cachedBatch = null;
                }

                if (!fragment.assignmentsPending) {
                    int pageSize = limit;
                    boolean hasMore = true;
                    while (pageItems.size() < limit && hasMore) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new CancellationException();
                        }

                        if (cachedBatch == null) {
                            pageSize = Math.max(1, limit - pageItems.size());
                            cachedBatch = fragment.channelMatcher.searchLocalChannelIds(fragment.userId, fragment.playlistId, query, nextOffset, pageSize);
                        }

                        // Indexed search unavailable: fall back to the in-memory search
                        if (cachedBatch == null) {
                            fragment.assignmentsPending = true;
                            fragment.epgSearchResults.clear();
                            return fragment.searchEpgChannels(query, nextOffset, limit, unassignedSourceKeys, excludeAssignedSources);
                        }

                        int lastBatchSize = cachedBatch.size();
                        nextOffset += lastBatchSize;
                        hasMore = lastBatchSize == pageSize;

                        for (Object item : cachedBatch) {
                            // Null ids are skipped, and ids with no entry in the map are dropped
                            // without any further lookup.
                            Integer sourceId = (Integer) item;
                            if (sourceId == null) {
                                continue;
                            }
                            ChannelAssignment assignment = (ChannelAssignment) assignmentByProgramKey.get(sourceId);
                            // With excludeAssignedSources set, channels that already have an
                            // assignment are left out.
                            if (assignment != null && (!excludeAssignedSources || !assignment.assigned)) {
                                pageItems.add(assignment);
                            }
                        }

                        if (lastBatchSize == 0) {
                            hasMore = false;
                        }
                        cachedBatch = null;
                    }

                    // As in mode 0, nextOffset counts ids read from the index, including ones that
                    // were filtered out.
                    return new PageResult(nextOffset, pageItems, hasMore);
                }
                return fragment.searchEpgChannels(query, nextOffset, limit, unassignedSourceKeys, excludeAssignedSources);
            }
        }
    }
}
