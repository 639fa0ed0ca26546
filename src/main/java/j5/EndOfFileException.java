package j5;

import java.io.IOException;

/** Thrown by a {@link ImageHeaderReader} reader that reaches the end of its stream. */
public final class EndOfFileException extends IOException {
    public EndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
