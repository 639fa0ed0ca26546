/*
 * Turns each batch of channel JSON objects into queued database rows, for either a ChannelLoader
 * owner (mode 0) or an UpdateService owner (mode 1), with the same steps in both. Each accept call
 * first gathers stored hashes and existing channel entities for the batch's stream ids. It then
 * walks the items in order, giving each a running order number and a group, and queues it as an
 * insert, as a full or placement-only update, or counts it as skipped. Queues, counters and group
 * maps belong to the caller and change in place, so successive calls continue one run. After the
 * loop, full queues are written and progress is reported.
 */
package app.cache2;

import android.os.PowerManager;
import android.text.TextUtils;

import app.callbacks2.ForwardingCallback;
import app.core.StringUtils;
import app.epg3.ContentHashCache;
import app.epg3.UpdateServiceDeps;
import app.epg3.UpdateServiceRefreshListener;
import app.ratings.RangeConsumer;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Processes one batch of channel JSON objects: queues new and changed channels
 * and their content hashes, and flushes them once the batch size is reached.
 */
public final class ChannelBatchProcessor implements RangeConsumer {
    /**
     * mode picks the branch of accept: 0 from the ChannelLoader constructor, 1 from the
     * UpdateService one (the default branch). Mode 0 reads helper as the ProgressReporter and context
     * as the CacheState. Mode 1 reads helper as the CacheState and context as the second
     * UpdateService. The casts in accept rely on this pairing.
     */
    public final int mode;
    /**
     * ChannelLoader in mode 0 and UpdateService in mode 1; it supplies the user and playlist ids,
     * the database, cancellation and the entity-building helpers.
     */
    public final Object owner;
    public final Object helper;
    public final Object context;
    /**
     * Read as stream id to previously stored hash string. It is consulted per item only when it is
     * not a ContentHashMap (mode 0) or ContentHashCache (mode 1); for those types a per-batch hash
     * map is fetched instead.
     */
    public final Map streamNames;
    /**
     * Used for the per-batch hash lookup and handed on to the write step after the loop.
     */
    public final ContentHashDao hashDao;
    /**
     * Receives every stream id other than -1 in each batch, including items later dropped for
     * having no usable group or failing validation.
     */
    public final HashSet seenIds;
    /**
     * One-element array holding the running item count across all calls; the value after each
     * increment becomes that item's order and stored position.
     */
    public final int[] counter;
    /**
     * Passed to category-name resolution and to entity building.
     */
    public final HashMap groupCache;
    /**
     * Passed to group resolution together with the CacheState.
     */
    public final HashMap groupIndex;
    /**
     * Group id (boxed as Long) to Boolean; a missing group counts as not favourite, which decides
     * whether channels are numbered by order or appended after the group's maximum.
     */
    public final HashMap favorites;
    /**
     * Passed to applyMappedNames for every entity built from JSON.
     */
    public final HashMap iconCache;
    /**
     * Group id to the highest virtual number handed out so far, with a missing entry read as -1;
     * raised for every existing channel and for each valid new one.
     */
    public final HashMap maxNumbers;
    /**
     * pendingInserts, pendingUpdates and hashes are shared with the caller and survive between
     * calls. Anything below the flush threshold is still queued in them when accept returns.
     */
    public final ArrayList pendingInserts;
    /**
     * insertCount, updateCount and skipCount are one-element arrays so the caller sees totals
     * accumulated over all calls; items dropped by validation or for a missing group add to none
     * of them.
     */
    public final int[] insertCount;
    /**
     * ContentHashEntity rows are added only for new channels and content changes, never for
     * placement-only updates, and this list's size is not part of the flush threshold.
     */
    public final ArrayList hashes;
    public final ArrayList pendingUpdates;
    public final int[] updateCount;
    public final int[] skipCount;
    /**
     * Compared with pending inserts plus pending updates once after each batch, not per item, so
     * the queues can grow past it by most of a batch before being written.
     */
    public final int batchSize;

    /**
     * Mode 0 constructor: cancellation and progress come from the ProgressReporter, text resources
     * from the loader's context.
     */
    public ChannelBatchProcessor(
            ChannelLoader channelLoader,
            ProgressReporter interruptible,
            Map streamNames,
            ContentHashDao contentHashDao,
            HashSet seenIds,
            int[] counter,
            HashMap groupCache,
            CacheState cacheState,
            HashMap groupIndex,
            HashMap favorites,
            HashMap iconCache,
            HashMap maxNumbers,
            ArrayList pendingInserts,
            int[] insertCount,
            ArrayList hashes,
            ArrayList pendingUpdates,
            int[] updateCount,
            int[] skipCount,
            int batchSize) {
        this.mode = 0;
        this.owner = channelLoader;
        this.helper = interruptible;
        this.streamNames = streamNames;
        this.hashDao = contentHashDao;
        this.seenIds = seenIds;
        this.counter = counter;
        this.groupCache = groupCache;
        this.context = cacheState;
        this.groupIndex = groupIndex;
        this.favorites = favorites;
        this.iconCache = iconCache;
        this.maxNumbers = maxNumbers;
        this.pendingInserts = pendingInserts;
        this.insertCount = insertCount;
        this.hashes = hashes;
        this.pendingUpdates = pendingUpdates;
        this.updateCount = updateCount;
        this.skipCount = skipCount;
        this.batchSize = batchSize;
    }

    /**
     * Mode 1 constructor: cancellation and progress go through the owning UpdateService, while the
     * trailing UpdateService supplies the progress text.
     */
    public ChannelBatchProcessor(
            UpdateService updateService,
            Map streamNames,
            ContentHashDao contentHashDao,
            HashSet seenIds,
            int[] counter,
            HashMap groupCache,
            CacheState cacheState,
            HashMap groupIndex,
            HashMap favorites,
            HashMap iconCache,
            HashMap maxNumbers,
            ArrayList pendingInserts,
            int[] insertCount,
            ArrayList hashes,
            ArrayList pendingUpdates,
            int[] updateCount,
            int[] skipCount,
            int batchSize,
            UpdateService context) {
        this.mode = 1;
        this.owner = updateService;
        this.streamNames = streamNames;
        this.hashDao = contentHashDao;
        this.seenIds = seenIds;
        this.counter = counter;
        this.groupCache = groupCache;
        this.helper = cacheState;
        this.groupIndex = groupIndex;
        this.favorites = favorites;
        this.iconCache = iconCache;
        this.maxNumbers = maxNumbers;
        this.pendingInserts = pendingInserts;
        this.insertCount = insertCount;
        this.hashes = hashes;
        this.pendingUpdates = pendingUpdates;
        this.updateCount = updateCount;
        this.skipCount = skipCount;
        this.batchSize = batchSize;
        this.context = context;
    }

    @Override
    public final void accept(java.util.ArrayList list, int i10, int total) {
        // Both branches run the same steps; they differ only in which owner supplies cancellation,
        // progress, entity building and the write step.
        switch (this.mode) {
            case 0:
                ChannelLoader channelLoader = (ChannelLoader) this.owner;
                ProgressReporter interruptible = (ProgressReporter) this.helper;
                final Map map = this.streamNames;
                final ContentHashDao contentHashDao = this.hashDao;
                final HashSet hashSet = this.seenIds;
                final int[] iArr = this.counter;
                final HashMap hashMap = this.groupCache;
                final CacheState cacheState = (CacheState) this.context;
                final HashMap hashMap2 = this.groupIndex;
                final HashMap hashMap3 = this.favorites;
                final HashMap hashMap4 = this.iconCache;
                final HashMap hashMap5 = this.maxNumbers;
                final ArrayList pendingInserts = this.pendingInserts;
                final int[] insertCount = this.insertCount;
                final ArrayList hashes = this.hashes;
                final ArrayList pendingUpdates = this.pendingUpdates;
                final int[] updateCount = this.updateCount;
                final int[] skipCount = this.skipCount;
                final int finalBatchSize = this.batchSize;
                // Read once per call so every hash row created in this call carries the same user
                // and playlist ids.
                final long finalUserId4 = channelLoader.userId;
                final long finalPlaylistId4 = channelLoader.playlistId;

                // If the reporter is already inactive the whole batch is ignored, including the
                // flush and the progress report.
                if (interruptible.isActive()) {
                    // Загружаем хеши только для ID, которые пришли в этой пачке
                    Map batchHashes = null;
                    // batchHashes stays null for any other map type, and each old hash is then
                    // read from map itself.
                    if (map instanceof ContentHashMap) {
                        batchHashes = com.bumptech.glide.e_2.G(
                                contentHashDao,
                                "channel",
                                channelLoader.userId,
                                channelLoader.playlistId,
                                list,
                                "stream_id");
                    }

                    // Bulk-load existing channels by stream_id
                    final ArrayList streamIds = new ArrayList(list.size());
                    // Items without a stream_id (optInt falls back to -1) are left out of the
                    // lookup, matching the skip in the main loop.
                    for (Object entry : list) {
                        final int sid = ((JSONObject) entry).optInt("stream_id", -1);
                        if (sid != -1) {
                            streamIds.add(sid);
                        }
                    }
                    // This map is written to during the loop as well, so a stream id repeated
                    // within the batch takes the existing-channel branch on its second occurrence
                    // and is compared against the entity queued for the first.
                    final Map existingByStreamId =
                            com.bumptech.glide.e_2.F(
                                    streamIds,
                                    new ForwardingCallback(channelLoader, 15),
                                    new app.epg3.ThrowHelper(3));

                    // Process items within the batch
                    for (Object entry : list) {
                        final JSONObject item = (JSONObject) entry;
                        // Checked before each item; a break here still lets the flush and progress
                        // steps below run for what was already queued.
                        if (!interruptible.isActive()) break;
                        try {
                            final int stableId = item.optInt("stream_id", -1);
                            if (stableId == -1) {
                                continue;
                            }
                            // Recorded before the group check, so ids of channels dropped later
                            // still count as seen.
                            hashSet.add(stableId);

                            // The increment comes before the group check, so dropped items still
                            // use up an order number; if the third item of a run has no group, the
                            // fourth still gets order 4.
                            ChannelLoader.maybeClearCache(++iArr[0]);
                            // Read after the increment, so with the counter starting at 0 the
                            // first item of a run gets order 1.
                            final int order = iArr[0];
                            final String catId = ChannelLoader.getCategoryId(item);
                            final String categoryName = channelLoader.resolveCategoryName(catId, item, hashMap, cacheState);
                            final GroupEntity group = channelLoader.resolveGroup(
                                    catId, categoryName, cacheState, hashMap2);

                            // No group, or a group id of zero or less, drops the item without
                            // touching any queue or count besides the order counter.
                            if (group == null || group.getId() <= 0) {
                                continue;
                            }

                            // Computed for every kept channel and used both for the change test
                            // and for any stored hash row.
                            final String newHash = StringUtils.computeHash(item);
                            // The int stream id is boxed to Integer for the lookup; a missing
                            // entry gives a null oldHash, which is passed to hasHashChanged as is.
                            final String oldHash = batchHashes != null ? (String) batchHashes.get(stableId) : (String) map.get(stableId);
                            final boolean shouldUpdate = StringUtils.hasHashChanged(oldHash, newHash);

                            // Null means neither the bulk lookup nor an earlier item in this batch
                            // produced an entity for this stream id.
                            final ChaineTVEntity existing = (ChaineTVEntity) existingByStreamId.get(stableId);

                            final long actualGroupId = group.getId();
                            // The key is the long group id boxed as Long, so entries must use Long
                            // keys to match; absent groups count as not favourite.
                            final boolean isFav = (Boolean) hashMap3.getOrDefault((Object) actualGroupId, (Object) false);
                            // A null category id is stored as an empty epg name.
                            final String epgName = catId != null ? catId : "";

                            if (existing == null) {
                                // New channel
                                ChaineTVEntity newItem = channelLoader.buildChannelEntity(
                                        item,
                                        hashMap,
                                        channelLoader.userId,
                                        channelLoader.playlistId,
                                        actualGroupId,
                                        order);
                                ChannelLoader.applyMappedNames(newItem, hashMap4);
                                // An invalid channel is dropped after the order counter and
                                // seenIds have advanced but before maxNumbers or any queue is
                                // touched.
                                if (!StringUtils.isValidChannel(newItem)) continue;

                                // Non-favourite groups number by order; favourite groups append
                                // after the current maximum. Example: maxNumbers holds 4 for group
                                // 7, so a new channel in favourite group 7 gets 5; with no entry
                                // the default -1 yields 0.
                                int newVirtualNum = order;
                                if (isFav) {
                                    newVirtualNum = ((Integer) hashMap5.getOrDefault((Object) actualGroupId, (Object) (-1))) + 1;
                                }
                                newItem.previousNumber = newVirtualNum;
                                // lastPosition keeps the raw order even in favourite groups, where
                                // previousNumber can differ from it.
                                newItem.lastPosition = order;
                                newItem.hidden = false;
                                newItem.setEpgName(epgName);
                                // lastSeen stores the group id; it is what the existing-channel
                                // branch compares to detect a move.
                                newItem.lastSeen = actualGroupId;

                                pendingInserts.add(newItem);
                                insertCount[0]++;
                                // Makes a later duplicate of this stream id in the same batch go
                                // down the existing-channel branch instead of queuing a second
                                // insert.
                                existingByStreamId.put(stableId, newItem);
                                // Math.max means a lower number never lowers the stored maximum;
                                // after the example above group 7 holds 5.
                                hashMap5.put((Object) actualGroupId, (Object) Math.max(((Integer) hashMap5.getOrDefault((Object) actualGroupId, (Object) (-1))).intValue(), newVirtualNum));

                                // Every queued new channel gets a hash row, so a later run has a
                                // stored hash to compare with.
                                final ContentHashEntity hashEntity = new ContentHashEntity();
                                hashEntity.contentType = "channel";
                                hashEntity.contentId = stableId;
                                hashEntity.userId = finalUserId4;
                                hashEntity.playlistId = finalPlaylistId4;
                                hashEntity.hash = newHash;
                                hashEntity.lastChecked = new Date();
                                hashes.add(hashEntity);

                            } else {
                                // Existing channel
                                final boolean isMoved = (existing.lastSeen == null || existing.lastSeen != actualGroupId);

                                // In a favourite group an unmoved channel keeps its stored number
                                // (or -1 if it had none) while a moved one is appended at the end;
                                // outside favourites the number follows order.
                                int newVirtualNum = order;
                                if (isFav) {
                                    if (isMoved) {
                                        newVirtualNum = ((Integer) hashMap5.getOrDefault((Object) actualGroupId, (Object) (-1))) + 1;
                                    } else {
                                        newVirtualNum = existing.previousNumber != null ? existing.previousNumber : -1;
                                    }
                                }
                                // Runs for every existing channel, including those that end up
                                // skipped, so numbers already in use are counted in the group
                                // maximum.
                                hashMap5.put((Object) actualGroupId, (Object) Math.max(((Integer) hashMap5.getOrDefault((Object) actualGroupId, (Object) (-1))).intValue(), newVirtualNum));

                                // A name that is empty after trimOrEmpty is not treated as a
                                // rename, so the stored name stays.
                                final String newName = ChannelLoader.trimOrEmpty(item.optString("name", ""));
                                boolean nameChanged = false;
                                if (!newName.isEmpty() && !newName.equals(existing.name)) {
                                    nameChanged = true;
                                }

                                // Any difference in group, epg name, position, virtual number or
                                // name means the row must be rewritten even when the content hash
                                // is unchanged.
                                boolean orderChanged = isMoved
                                        || !TextUtils.equals(existing.epgName, epgName)
                                        || (existing.lastPosition != null ? existing.lastPosition : -1) != order
                                        || (existing.previousNumber != null ? existing.previousNumber : -1) != newVirtualNum
                                        || nameChanged;

                                // A content change takes precedence over a placement change and
                                // rebuilds the whole entity from JSON.
                                if (shouldUpdate) {
                                    ChaineTVEntity updatedItem = channelLoader.buildChannelEntity(
                                            item,
                                            hashMap,
                                            channelLoader.userId,
                                            channelLoader.playlistId,
                                            actualGroupId,
                                            order);
                                    ChannelLoader.applyMappedNames(updatedItem, hashMap4);
                                    // If the rebuilt entity is invalid the stored row is left
                                    // alone: nothing is queued, no hash row is added and no
                                    // counter moves.
                                    if (StringUtils.isValidChannel(updatedItem)) {
                                        // Custom name, hidden flag, category and the normalized
                                        // scale mode come from the stored entity rather than from
                                        // the feed.
                                        updatedItem.setCustomName(existing.getCustomName());
                                        updatedItem.hidden = existing.hidden;
                                        updatedItem.setCategory(existing.getCategory());
                                        updatedItem.setScaleMode(StringUtils.normalizeScaleMode(existing.scaleMode));
                                        updatedItem.setEpgName(epgName);
                                        updatedItem.lastSeen = actualGroupId;
                                        updatedItem.lastPosition = order;
                                        updatedItem.previousNumber = newVirtualNum;

                                        pendingUpdates.add(updatedItem);
                                        updateCount[0]++;
                                        existingByStreamId.put(stableId, updatedItem);

                                        final ContentHashEntity hashEntity = new ContentHashEntity();
                                        hashEntity.contentType = "channel";
                                        hashEntity.contentId = stableId;
                                        hashEntity.userId = finalUserId4;
                                        hashEntity.playlistId = finalPlaylistId4;
                                        hashEntity.hash = newHash;
                                        hashEntity.lastChecked = new Date();
                                        hashes.add(hashEntity);
                                    }
                                } else if (orderChanged) {
                                    // Placement-only path: starts from a copy of the stored
                                    // entity, so no feed content other than the name is applied
                                    // and no hash row is written.
                                    ChaineTVEntity updatedItem = ChannelLoader.copyEntity(existing);
                                    if (nameChanged) {
                                        updatedItem.name = newName;
                                    }
                                    updatedItem.lastSeen = actualGroupId;
                                    updatedItem.setEpgName(epgName);
                                    updatedItem.lastPosition = order;
                                    updatedItem.previousNumber = newVirtualNum;

                                    pendingUpdates.add(updatedItem);
                                    updateCount[0]++;
                                    existingByStreamId.put(stableId, updatedItem);
                                } else {
                                    // Nothing differs, so no row is queued for this channel.
                                    skipCount[0]++;
                                }
                            }
                        } catch (Exception e) {
                            // Unchecked exceptions propagate unchanged, skipping the flush below;
                            // checked ones go to ThrowHelper.throwIllegalState, after which the
                            // method returns.
                            if (e instanceof RuntimeException) {
                                throw (RuntimeException) e;
                            }
                            ThrowHelper.throwIllegalState(e);
                            return;
                        }
                    }

                    // Inserts and updates count together. Example: with batchSize 500, 300 inserts
                    // plus 250 updates (550) trigger a write, while 300 plus 100 wait for a later
                    // call.
                    if (pendingInserts.size() + pendingUpdates.size() >= finalBatchSize) {
                        final AppDatabase db = channelLoader.database;
                        try {
                            ChannelLoader.writeInBatches(
                                    pendingInserts, pendingUpdates, hashes, new SyncContext(channelLoader, db, contentHashDao, 1));
                        } catch (Exception e) {
                            if (e instanceof RuntimeException) {
                                throw (RuntimeException) e;
                            }
                            ThrowHelper.throwIllegalState(e);
                            return;
                        }
                        // Cleared only after writeInBatches returns normally; if it throws, the
                        // queued rows stay in the shared lists.
                        pendingInserts.clear();
                        pendingUpdates.clear();
                        hashes.clear();
                    }

                    int finalProcessedCount = iArr[0];
                    // Progress fires only when the running count ends a batch on an exact multiple
                    // of 500. The value stays within 50–80 because of the min, and max(1, total)
                    // avoids dividing by zero. Example: 1000 of 4000 gives min(30, 30000/4000 = 7)
                    // + 50 = 57.
                    if (finalProcessedCount % 500 == 0) {
                        // A count of 0, as after an empty first batch, is also a multiple of 500
                        // and reports 50.
                        interruptible.reportProgress(
                                Math.min(30, (finalProcessedCount * 30) / Math.max(1, total)) + 50,
                                channelLoader.context.getString(R.string.update_processing_channels, finalProcessedCount));
                    }
                }
                return;
            default:
                // In this branch the CacheState is read from helper and the second UpdateService
                // from context, the reverse of mode 0's field use.
                final UpdateService updateService3 = (UpdateService) this.owner;
                final Map map2 = this.streamNames;
                final ContentHashDao contentHashDao2 = this.hashDao;
                final HashSet hashSet2 = this.seenIds;
                final int[] iArr2 = this.counter;
                final HashMap hashMap6 = this.groupCache;
                final CacheState cacheState2 = (CacheState) this.helper;
                final HashMap hashMap7 = this.groupIndex;
                final HashMap hashMap8 = this.favorites;
                final HashMap hashMap9 = this.iconCache;
                final HashMap hashMap10 = this.maxNumbers;
                final ArrayList pendingInserts2 = this.pendingInserts;
                final int[] insertCount2 = this.insertCount;
                final ArrayList hashes2 = this.hashes;
                final ArrayList pendingUpdates2 = this.pendingUpdates;
                final int[] updateCount2 = this.updateCount;
                final int[] skipCount2 = this.skipCount;
                final int finalBatchSize2 = this.batchSize;
                final UpdateService finalUpdateService = (UpdateService) this.context;
                final PowerManager.WakeLock wakeLock = UpdateService.wakeLock;

                // An inactive service skips the whole batch, flush and progress included.
                if (updateService3.isActive()) {
                    // Загружаем хеши только для пачки (batch)
                    final Map streamHashes = map2 instanceof ContentHashCache
                            ? com.bumptech.glide.e_2.G(
                                    contentHashDao2, "channel", updateService3.userId, updateService3.playlistId, list, "stream_id")
                            : null;

                    // Bulk-load existing channels by stream_id
                    final ArrayList streamIds2 = new ArrayList(list.size());
                    // Items without a stream_id are excluded from the lookup, as in mode 0.
                    for (Object entry2 : list) {
                        final int sid2 = ((JSONObject) entry2).optInt("stream_id", -1);
                        if (sid2 != -1) {
                            streamIds2.add(sid2);
                        }
                    }
                    // As in mode 0, entities queued during the loop are put back into this map, so
                    // a stream id repeated in one batch is handled as existing.
                    final Map existingByStreamId2 =
                            com.bumptech.glide.e_2.F(
                                    streamIds2,
                                    new UpdateServiceRefreshListener(updateService3),
                                    new app.epg3.ThrowHelper(3));

                    for (Object entry3 : list) {
                        final JSONObject item3 = (JSONObject) entry3;
                        // Per-item cancellation check; a break still allows the flush and progress
                        // below.
                        if (!updateService3.isActive()) break;
                        try {
                            final int streamId = item3.optInt("stream_id", -1);
                            if (streamId == -1) {
                                continue;
                            }

                            hashSet2.add(streamId);
                            // Incremented before the group check, so dropped items still use up a
                            // position.
                            UpdateService.maybeClearCache(++iArr2[0]);

                            final String categoryId = UpdateService.getCategoryId(item3);
                            final String categoryName = updateService3.resolveCategoryName(categoryId, item3, hashMap6, cacheState2);
                            final GroupEntity group = updateService3.resolveGroup(categoryId, categoryName, cacheState2, hashMap7);
                            if (group == null || group.getId() <= 0) {
                                continue;
                            }

                            final String hash = StringUtils.computeHash(item3);
                            // Per-batch hashes are used only when map2 is a ContentHashCache,
                            // whereas mode 0 tests for ContentHashMap.
                            final String oldHash = streamHashes != null ? (String) streamHashes.get(streamId) : (String) map2.get(streamId);
                            final boolean hasChanged = StringUtils.hasHashChanged(oldHash, hash);

                            // The same value mode 0 calls order: position after the increment.
                            final int currentPosition2 = iArr2[0];
                            final ChaineTVEntity existing = (ChaineTVEntity) existingByStreamId2.get(streamId);
                            final long actualGroupId = group.getId();
                            final boolean isFav = (Boolean) hashMap8.getOrDefault((Object) actualGroupId, (Object) false);
                            final String epgName = categoryId != null ? categoryId : "";

                            if (existing == null) {
                                ChaineTVEntity newChannel = updateService3.buildChannelEntity(item3, hashMap6, updateService3.userId, updateService3.playlistId, actualGroupId, currentPosition2);
                                ChannelLoader.applyMappedNames(newChannel, hashMap9);
                                // Invalid new channels are dropped without updating maxNumbers,
                                // the queues or any counter.
                                if (StringUtils.isValidChannel(newChannel)) {
                                    // Example: a favourite group whose maxNumbers entry is 9 gives
                                    // 10; in a non-favourite group the number equals the position.
                                    int newVirtualNum2 = currentPosition2;
                                    if (isFav) {
                                        newVirtualNum2 = ((Integer) hashMap10.getOrDefault((Object) actualGroupId, (Object) (-1))) + 1;
                                    }

                                    newChannel.previousNumber = newVirtualNum2;
                                    newChannel.lastPosition = currentPosition2;
                                    newChannel.hidden = false;
                                    newChannel.setEpgName(epgName);
                                    newChannel.lastSeen = actualGroupId;

                                    pendingInserts2.add(newChannel);
                                    insertCount2[0]++;
                                    existingByStreamId2.put(streamId, newChannel);
                                    // Raising the maximum only after validation keeps dropped
                                    // channels from reserving a number.
                                    hashMap10.put((Object) actualGroupId, (Object) Math.max(((Integer) hashMap10.getOrDefault((Object) actualGroupId, (Object) (-1))).intValue(), newVirtualNum2));

                                    final ContentHashEntity hashEntity2 = new ContentHashEntity();
                                    hashEntity2.contentType = "channel";
                                    hashEntity2.contentId = streamId;
                                    hashEntity2.userId = updateService3.userId;
                                    hashEntity2.playlistId = updateService3.playlistId;
                                    hashEntity2.hash = hash;
                                    hashEntity2.lastChecked = new Date();
                                    hashes2.add(hashEntity2);
                                }
                            } else {
                                // Same move test as mode 0: a null lastSeen or a different group
                                // id.
                                final boolean isMoved2 = (existing.lastSeen == null || existing.lastSeen != actualGroupId);

                                int newVirtualNum3 = currentPosition2;
                                if (isFav) {
                                    if (isMoved2) {
                                        newVirtualNum3 = ((Integer) hashMap10.getOrDefault((Object) actualGroupId, (Object) (-1))) + 1;
                                    } else {
                                        newVirtualNum3 = existing.previousNumber != null ? existing.previousNumber : -1;
                                    }
                                }
                                // Done before the branch below, so even skipped channels raise the
                                // group maximum.
                                hashMap10.put((Object) actualGroupId, (Object) Math.max(((Integer) hashMap10.getOrDefault((Object) actualGroupId, (Object) (-1))).intValue(), newVirtualNum3));

                                final String newNameRaw2 = UpdateService.trimOrEmpty(item3.optString("name", ""));
                                // Only a non-empty name that differs from the stored one counts as
                                // a rename.
                                final boolean isNameUpdated2 = !newNameRaw2.isEmpty() && !newNameRaw2.equals(existing.name);

                                final boolean hasPositionChanged2 = isMoved2
                                        || !TextUtils.equals(existing.epgName, epgName)
                                        || (existing.lastPosition != null ? existing.lastPosition : -1) != currentPosition2
                                        || (existing.previousNumber != null ? existing.previousNumber : -1) != newVirtualNum3
                                        || isNameUpdated2;

                                // A content change rebuilds from JSON and keeps custom name,
                                // hidden flag, category and normalized scale mode from the stored
                                // row; an invalid rebuild queues nothing.
                                if (hasChanged) {
                                    ChaineTVEntity updatedChannel = updateService3.buildChannelEntity(item3, hashMap6, updateService3.userId, updateService3.playlistId, actualGroupId, currentPosition2);
                                    ChannelLoader.applyMappedNames(updatedChannel, hashMap9);
                                    if (StringUtils.isValidChannel(updatedChannel)) {
                                        updatedChannel.setCustomName(existing.getCustomName());
                                        updatedChannel.hidden = existing.hidden;
                                        updatedChannel.setCategory(existing.getCategory());
                                        updatedChannel.setScaleMode(StringUtils.normalizeScaleMode(existing.scaleMode));
                                        updatedChannel.setEpgName(epgName);
                                        updatedChannel.lastSeen = actualGroupId;
                                        updatedChannel.lastPosition = currentPosition2;
                                        updatedChannel.previousNumber = newVirtualNum3;

                                        pendingUpdates2.add(updatedChannel);
                                        updateCount2[0]++;
                                        existingByStreamId2.put(streamId, updatedChannel);

                                        final ContentHashEntity hashEntity3 = new ContentHashEntity();
                                        hashEntity3.contentType = "channel";
                                        hashEntity3.contentId = streamId;
                                        hashEntity3.userId = updateService3.userId;
                                        hashEntity3.playlistId = updateService3.playlistId;
                                        hashEntity3.hash = hash;
                                        hashEntity3.lastChecked = new Date();
                                        hashes2.add(hashEntity3);
                                    }
                                } else if (hasPositionChanged2) {
                                    // Placement-only change: a copy of the stored row gets the new
                                    // group, epg name, position, number and possibly name, with no
                                    // hash row.
                                    ChaineTVEntity updatedChannel2 = ChannelLoader.copyEntity(existing);
                                    if (isNameUpdated2) {
                                        updatedChannel2.name = newNameRaw2;
                                    }
                                    updatedChannel2.lastSeen = actualGroupId;
                                    updatedChannel2.setEpgName(epgName);
                                    updatedChannel2.lastPosition = currentPosition2;
                                    updatedChannel2.previousNumber = newVirtualNum3;

                                    pendingUpdates2.add(updatedChannel2);
                                    updateCount2[0]++;
                                    existingByStreamId2.put(streamId, updatedChannel2);
                                } else {
                                    // Unchanged channels are only counted.
                                    skipCount2[0]++;
                                }
                            }
                        } catch (Exception e2) {
                            // Unchecked exceptions propagate and skip the flush; checked ones go
                            // to ThrowHelper.throwIllegalState before returning.
                            if (e2 instanceof RuntimeException) {
                                throw (RuntimeException) e2;
                            }
                            ThrowHelper.throwIllegalState(e2);
                            return;
                        }
                    }

                    // Same flush rule as mode 0, through UpdateService.writeInBatches; the lists
                    // are cleared only after it returns normally.
                    if (pendingInserts2.size() + pendingUpdates2.size() >= finalBatchSize2) {
                        final AppDatabase db2 = updateService3.database;
                        try {
                            UpdateService.writeInBatches(
                                    pendingInserts2, pendingUpdates2, hashes2, new UpdateServiceDeps(updateService3, db2, contentHashDao2, 0));
                        } catch (Exception e3) {
                            if (e3 instanceof RuntimeException) {
                                throw (RuntimeException) e3;
                            }
                            ThrowHelper.throwIllegalState(e3);
                            return;
                        }
                        pendingInserts2.clear();
                        pendingUpdates2.clear();
                        hashes2.clear();
                    }

                    if (iArr2[0] % 500 == 0) {
                        // The total sent is never below the processed count: with total 0 after
                        // 500 items, 500 is sent; -1 is sent only when both are zero or less.
                        final int totalForProgress2 = Math.max(total, iArr2[0]);
                        // Same percentage as mode 0. Example: 1500 of 2000 gives min(30,
                        // 45000/2000 = 22) + 50 = 72.
                        final int percentProgress = Math.min(30, (iArr2[0] * 30) / Math.max(1, total)) + 50;

                        // The text resource comes from the trailing UpdateService passed to the
                        // constructor, not from the owner.
                        updateService3.updateProgress(
                                "channels",
                                percentProgress,
                                iArr2[0],
                                finalUpdateService.getString(R.string.update_processing_channels, iArr2[0]),
                                totalForProgress2 > 0 ? totalForProgress2 : -1);
                    }
                }
                return;
        }
    }
}
