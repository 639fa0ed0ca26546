package app.flow;

import java.util.Arrays;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class SlotPool {
    public Slot[] slots;
    public int cursor;
    public int count;

    public abstract Slot createSlot();

    public abstract Slot[] createSlots();

    /**
     * Under the lock, this creates the array lazily and doubles it when every slot is counted as
     * in use. It then scans round-robin from cursor, filling empty cells, until a slot accepts.
     * Example: 4 taken slots grow to 8.
     */
    public final Slot allocate() {
        synchronized (this) {
            Slot[] pool = this.slots;
            if (pool == null) {
                pool = createSlots();
                this.slots = pool;
            } else if (this.count >= pool.length) {
                Object copied = Arrays.copyOf(pool, pool.length * 2);
                pool = (Slot[]) copied;
                this.slots = pool;
            }
            int idx = this.cursor;
            while (true) {
                Slot existing = pool[idx];
                if (existing == null) {
                    Slot newSlot = createSlot();
                    existing = newSlot;
                    pool[idx] = newSlot;
                }
                idx++;
                if (idx >= pool.length) {
                    idx = 0;
                }
                if (existing.tryAllocate(this)) {
                    this.cursor = idx;
                    this.count++;
                    return existing;
                }
            }
        }
    }

    public final void release(Slot slot) {
        Continuation[] continuations;
        synchronized (this) {
            // Once nothing is held, the next scan restarts at slot 0.
            int remaining = this.count - 1;
            this.count = remaining;
            if (remaining == 0) {
                this.cursor = 0;
            }
            continuations = slot.free(this);
        }
        // Waiters resume outside the lock, so their code never runs while it is held.
        for (Continuation cont : continuations) {
            if (cont != null) {
                Result.Companion companion = Result.Companion;
                cont.resumeWith(Unit.INSTANCE);
            }
        }
    }

}
