package app.tracking;

import app.common.TrackedReference;

/** Tracks entries through references; tertiary is the queue the released ones arrive on. */
public interface ReferenceTracker {
    Object getTertiary();

    void onEntryReleased(TrackedReference reference);
}
