/*
 * Immutable pair of a required payload and a priority. equals compares both fields, and hashCode
 * mixes their hashes with int multiplications that wrap on overflow. The constructor rejects only
 * a null payload. toString prints fixed null values for code, productData and eventContext
 * alongside the two fields.
 */
package transport.event;

import androidx.recyclerview.widget.ThrowHelpers;

import com.google.android.datatransport.Priority;

public final class PriorityEvent {
    public final Object payload;
    public final Priority priority;

    public PriorityEvent(Object payload, Priority priority) {
        if (payload != null) {
            this.payload = payload;
            this.priority = priority;
        } else {
            ThrowHelpers.throwNullPointer("Null payload");
            throw null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PriorityEvent) {
            PriorityEvent otherEvent = (PriorityEvent) other;
            return this.payload.equals(otherEvent.payload) && this.priority.equals(otherEvent.priority);
        }

        return false;
    }

    @Override
    public int hashCode() {
        int h = (1000003 * 1000003 ^ this.payload.hashCode()) * 1000003;
        return (this.priority.hashCode() ^ h) * -721379959;
    }

    @Override
    public String toString() {
        return "Event{code=" + null + ", payload=" + this.payload + ", priority=" + this.priority + ", productData=" + null + ", eventContext=" + null + "}";
    }
}
