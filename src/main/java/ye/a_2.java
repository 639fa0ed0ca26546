package ye;

import java.util.concurrent.atomic.AtomicReference;

/** Node of a single-consumer linked queue: the reference is the next node, {@code a} the value it carries. */
public final class a_2 extends AtomicReference<a_2> {
    public Object a;

    public a_2() {
    }

    public a_2(Object value) {
        this.a = value;
    }
}
