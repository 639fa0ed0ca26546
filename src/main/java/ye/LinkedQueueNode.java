package ye;

import java.util.concurrent.atomic.AtomicReference;

/** Node of a single-consumer linked queue: the reference is the next node, {@code value} the value it carries. */
public final class LinkedQueueNode extends AtomicReference<LinkedQueueNode> {
    public Object value;

    public LinkedQueueNode() {
    }

    public LinkedQueueNode(Object value) {
        this.value = value;
    }
}
