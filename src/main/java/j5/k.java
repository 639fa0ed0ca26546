package j5;

import java.io.IOException;

/** Thrown by a {@link l_2} reader that reaches the end of its stream. */
public final class k extends IOException {
    public k() {
        super("Unexpectedly reached end of a file");
    }
}
