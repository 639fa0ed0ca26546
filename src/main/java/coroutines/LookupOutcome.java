package coroutines;

import kotlinx.coroutines.internal.Segment;

/**
 * A waiter parked in a segment slot; told where it sits so that cancelling it can clear the slot.
 */
public interface LookupOutcome {
    void onCancellation(Segment segment, int index);
}
