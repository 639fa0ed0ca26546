/*
 * Adapts the owner's chunk import and reconcile steps to RangeConsumer: each accept call hands the
 * chunk, every shared collection and counter array, the limit and the hash DAO to one owner
 * method, together with owner's database, sync time and playlist id. The same collection and array
 * instances are passed on every call, so state built by one chunk is seen by the next. Nothing
 * runs while progress is inactive, a false return becomes a "Processing interrupted"
 * RuntimeException, and checked exceptions are rethrown unchecked.
 */
package app.cache2;

import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.epg3.ThrowHelper;
import app.ratings.RangeConsumer;

// Passes each loaded chunk to the owner's import (mode 0) or reconcile (other modes) step.
public final class ChunkConsumer implements RangeConsumer {
    public final int mode;
    public final ChannelLoader owner;
    public final ProgressReporter progress;
    public final HashMap byKey;
    public final Map byValue;
    public final HashSet keys;
    public final HashMap byName;
    public final HashSet seen;
    public final HashSet removed;
    public final ArrayList listA;
    public final ArrayList listB;
    public final ArrayList listC;
    public final int[] arrA;
    public final int[] arrB;
    public final int[] arrC;
    /**
     * arrD[0] acts as a floor for the chunk index passed to the owner.
     */
    public final int[] arrD;
    public final int limit;
    public final ContentHashDao hashDao;

    /**
     * All references are stored as given, so the owner's collections are mutated in place by each
     * chunk.
     */
    public ChunkConsumer(ChannelLoader owner, ProgressReporter progress, HashMap byKey, Map byValue, HashSet keys, HashMap byName,
                           HashSet seen, HashSet removed, ArrayList listA, ArrayList listB, ArrayList listC,
                           int[] arrA, int[] arrB, int[] arrC, int[] arrD, int limit, ContentHashDao hashDao, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.progress = progress;
        this.byKey = byKey;
        this.byValue = byValue;
        this.keys = keys;
        this.byName = byName;
        this.seen = seen;
        this.removed = removed;
        this.listA = listA;
        this.listB = listB;
        this.listC = listC;
        this.arrA = arrA;
        this.arrB = arrB;
        this.arrC = arrC;
        this.arrD = arrD;
        this.limit = limit;
        this.hashDao = hashDao;
    }

    @Override
    public void accept(ArrayList channels, int offset, int chunkIndex) {
        switch(this.mode) {
        case 0: {
            HashMap byKey = this.byKey;
            Map byValue = this.byValue;
            HashSet keys = this.keys;
            HashMap byName = this.byName;
            HashSet seen = this.seen;
            HashSet removed = this.removed;
            ArrayList listA = this.listA;
            ArrayList listB = this.listB;
            ArrayList listC = this.listC;
            int[] arrA = this.arrA;
            int[] arrB = this.arrB;
            int[] arrC = this.arrC;
            int[] arrD = this.arrD;
            int limit = this.limit;
            ContentHashDao hashDao = this.hashDao;
            ChannelLoader owner = this.owner;
            // Throws NullPointerException here if owner is null, before any work is done.
            owner.getClass();
            ProgressReporter progress = this.progress;
            // When progress is no longer active the chunk is dropped and accept returns normally,
            // so callers see no error.
            if(progress.isActive()) {
                try {
                    // The index passed is the larger of chunkIndex and arrD[0]; for example
                    // chunkIndex 2 with arrD[0] at 5 passes 5.
                    if(!owner.importChunk(channels, byKey, byValue, keys, byName, seen, removed, listA, listB, listC, arrA, arrB, arrC, arrD, Math.max(chunkIndex, arrD[0]), limit, owner.database, hashDao, progress, owner.syncTime, owner.playlistId)) {
                        throw new RuntimeException("Processing interrupted");
                    }
                }
                catch(RuntimeException e) {
                    // Rethrown as is so the interruption exception above, and any other unchecked
                    // one, is not wrapped by the next handler.
                    throw e;
                }
                catch(Exception e) {
                    // Other exceptions are wrapped by ThrowHelper.throwRuntime, since accept
                    // declares none.
                    ThrowHelper.throwRuntime(e);
                }
            }

            return;
        }
        default: {
            HashMap byKey = this.byKey;
            Map byValue = this.byValue;
            HashSet keys = this.keys;
            HashMap byName = this.byName;
            HashSet seen = this.seen;
            HashSet removed = this.removed;
            ArrayList listA = this.listA;
            ArrayList listB = this.listB;
            ArrayList listC = this.listC;
            int[] arrA = this.arrA;
            int[] arrB = this.arrB;
            int[] arrC = this.arrC;
            int[] arrD = this.arrD;
            int limit = this.limit;
            ContentHashDao hashDao = this.hashDao;
            ChannelLoader owner = this.owner;
            owner.getClass();
            ProgressReporter progress = this.progress;
            // Same guards as mode 0, but the chunk goes to reconcileChunk with identical
            // arguments.
            if(progress.isActive()) {
                try {
                    // A false result surfaces as the same RuntimeException message as in mode 0.
                    if(!owner.reconcileChunk(channels, byKey, byValue, keys, byName, seen, removed, listA, listB, listC, arrA, arrB, arrC, arrD, Math.max(chunkIndex, arrD[0]), limit, owner.database, hashDao, progress, owner.syncTime, owner.playlistId)) {
                        throw new RuntimeException("Processing interrupted");
                    }
                }
                catch(RuntimeException e) {
                    throw e;
                }
                catch(Exception e) {
                    ThrowHelper.throwRuntime(e);
                }
            }

            return;
        }
        }
    }
}
