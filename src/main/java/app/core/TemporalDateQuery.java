/*
 * Turns a parsed temporal into OffsetDateTime for kind 0, LocalDateTime for kind 1, or LocalDate
 * for any other kind. TimestampParser passes all three to parseBest in that order, so the richest
 * type the text supports wins. A conversion that lacks the needed fields throws DateTimeException.
 */
package app.core;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQuery;

public final class TemporalDateQuery implements TemporalQuery {
    public final int kind;

    public TemporalDateQuery(int i) {
        this.kind = i;
    }

    @Override
    public final Object queryFrom(TemporalAccessor temporalAccessor) {
        switch (this.kind) {
            case 0:
                return OffsetDateTime.from(temporalAccessor);
            case 1:
                return LocalDateTime.from(temporalAccessor);
            default:
                return LocalDate.from(temporalAccessor);
        }
    }
}
