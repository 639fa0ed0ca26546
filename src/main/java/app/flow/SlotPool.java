/*
 * Hands out reusable shared-flow slots under the pool's own monitor. allocate searches for a free
 * slot starting at a rotating cursor, creating the array or doubling it when needed. release frees
 * a slot and then, outside the lock, resumes the continuations that slot hands back. Subclasses
 * supply the first array and each new slot.
 */
package app.flow;

import java.util.Arrays;

import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class SlotPool {
    /**
     * Created lazily on the first allocate; it only ever grows, by doubling.
     */
    public AbstractSharedFlowSlot[] slots;
    /**
     * Index at which the next search for a free slot starts.
     */
    public int cursor;
    /**
     * Number of slots currently allocated.
     */
    public int count;

    public abstract AbstractSharedFlowSlot createSlot();

    public abstract AbstractSharedFlowSlot[] createSlots();

    public final AbstractSharedFlowSlot allocate() {
        synchronized (this) {
            AbstractSharedFlowSlot[] pool = this.slots;
            if (pool == null) {
                pool = createSlots();
                this.slots = pool;
            } else if (this.count >= pool.length) {
                Object copied = Arrays.copyOf(pool, pool.length * 2);
                pool = (AbstractSharedFlowSlot[]) copied;
                this.slots = pool;
            }
            int idx = this.cursor;
            // Circular scan from cursor that fills null entries lazily. It ends only when
            // allocateLocked accepts a slot, so it relies on the count check leaving one free.
            while (true) {
                AbstractSharedFlowSlot existing = pool[idx];
                if (existing == null) {
                    AbstractSharedFlowSlot newSlot = createSlot();
                    existing = newSlot;
                    pool[idx] = newSlot;
                }
                idx++;
                if (idx >= pool.length) {
                    idx = 0;
                }
                if (existing.allocateLocked(this)) {
                    // The cursor moves past the taken slot, so the next search starts after it.
                    this.cursor = idx;
                    this.count++;
                    return existing;
                }
            }
        }
    }

    public final void release(AbstractSharedFlowSlot slot) {
        Continuation[] continuations;
        synchronized (this) {
            int remaining = this.count - 1;
            this.count = remaining;
            if (remaining == 0) {
                // Once the last slot is freed, searches start again from index 0.
                this.cursor = 0;
            }
            continuations = slot.freeLocked(this);
        }
        // Continuations are gathered inside the lock but resumed after leaving it, so resumed code
        // never runs while holding this pool's monitor.
        for (Continuation cont : continuations) {
            if (cont != null) {
                Result.Companion companion = Result.Companion;
                cont.resumeWith(Unit.INSTANCE);
            }
        }
    }

}
