/*
 * RxJava consumer for one EPG batch request of SearchResultAdapter. A reply is applied only when
 * its requestId equals the adapter's current generation and its version equals activeRequestId;
 * anything else is dropped. Mode 0 merges the returned program map and marks a key failed only
 * when its window reports a load failure. Other modes mark every requested key failed. Both paths
 * record the keys as pending with the current time, notify the adapter and ask for the next batch.
 */
package app.epg3;

import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.Map;

/**
 * Consumes the outcome of a batch request for SearchResultAdapter:
 * mode 0 receives the result map, other modes a failure.
 */
public final class StateCallback implements Consumer {
    public final int mode;

    public final long requestId;
    public final long version;
    public final HashSet keys;

    public final SearchResultAdapter owner;

    public StateCallback(SearchResultAdapter owner, long requestId, long version, HashSet keys, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.requestId = requestId;
        this.version = version;
        this.keys = keys;
    }

    @Override
    public final void accept(Object result) {
        switch (mode) {
            case 0: {
                Map map = (Map) result;
                SearchResultAdapter owner = this.owner;
                HashSet failed = owner.failedEpg;
                long generation = owner.generation;
                // The generation is checked first, so a reply from an earlier generation is
                // ignored even if its version still matches activeRequestId.
                if (this.requestId != generation) {
                    return;
                }

                // Only the batch matching activeRequestId is applied, so a late reply from a replaced
                // batch changes nothing. -1 means no batch is in flight.
                if (owner.activeRequestId == this.version) {
                    owner.activeRequestId = -1L;
                    owner.pendingSubscription = null;
                    // The whole map is merged here, while the per-key bookkeeping below covers
                    // only the requested keys.
                    owner.epgPairs.putAll(map);
                    long now = System.currentTimeMillis();
                    for (Object key : this.keys) {
                        owner.pendingEpg.add(key);
                        ChannelProgramWindow programs = (ChannelProgramWindow) map.get(key);
                        // A key that is absent from the map, or whose window loaded, is removed
                        // from failedEpg. This clears an earlier failure for that key.
                        if (programs != null && programs.getLoadFailed()) {
                            failed.add(key);
                        } else {
                            failed.remove(key);
                        }

                        // All keys share one timestamp, taken before the loop.
                        owner.lastUpdateTimes.put(key, now);
                    }

                    owner.notifyProgramsChanged(this.keys);
                    // requestEpgBatch is called last, after activeRequestId is cleared and every
                    // key is recorded.
                    owner.requestEpgBatch();
                }
                return;
            }

            default: {
                SearchResultAdapter owner = this.owner;
                long generation = owner.generation;
                if (this.requestId != generation) {
                    return;
                }

                if (owner.activeRequestId == this.version) {
                    owner.activeRequestId = -1L;
                    owner.pendingSubscription = null;
                    long now = System.currentTimeMillis();
                    for (Object key : this.keys) {
                        owner.pendingEpg.add(key);
                        // On failure no program data is stored. Each key is added to both
                        // pendingEpg and failedEpg.
                        owner.failedEpg.add(key);
                        owner.lastUpdateTimes.put(key, now);
                    }

                    owner.notifyProgramsChanged(this.keys);
                    owner.requestEpgBatch();
                }
            }
        }
    }
}
