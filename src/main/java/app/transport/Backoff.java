package app.transport;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/** A named value that is raised when it proves too small. */
public class Backoff {
    public static final Logger logger = Logger.getLogger(Backoff.class.getName());

    public final String name;
    public final AtomicLong value;

    public Backoff(String name, long initial) {
        this.name = name;
        this.value = new AtomicLong(initial);
    }
}
