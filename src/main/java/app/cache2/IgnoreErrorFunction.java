package app.cache2;

import java.util.function.Function;

public final class IgnoreErrorFunction implements Function<Throwable, Object> {
    public final int kind;

    public IgnoreErrorFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Throwable error) {
        switch (kind) {
            case 8:
                // FilmDetailsActivity metadata request: a failure is dropped.
                return null;
            default:
                // No other kind is built: nothing to do.
                return null;
        }
    }
}
