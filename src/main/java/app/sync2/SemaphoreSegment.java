package app.sync2;

import kotlinx.coroutines.internal.Segment;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends Segment {
    public final AtomicReferenceArray slots;

    public SemaphoreSegment(long j, SemaphoreSegment semaphoreSegment, int i) {
        super(j, semaphoreSegment, i);
        // The array length must equal getNumberOfSlots, and both come from segmentSize.
        this.slots = new AtomicReferenceArray(SemaphoreConstants.segmentSize);
    }

    @Override
    public final int getNumberOfSlots() {
        return SemaphoreConstants.segmentSize;
    }

    @Override
    public final void onCancellation(int i, Throwable cause, CoroutineContext coroutineContext) {
        // The slot reads CANCELLED before onSlotCleaned runs, so anything it triggers already
        // sees the marker.
        this.slots.set(i, SemaphoreConstants.cancelledToken);
        onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
    }
}
