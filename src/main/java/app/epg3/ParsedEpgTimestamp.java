/*
 * Wraps one provider timestamp in UTC milliseconds as an immutable value. Equality and the hash
 * both depend only on that number, so two instances with equal millis are interchangeable as map
 * keys, and toString shows the value inside a labelled form.
 */
package app.epg3;

/**
 * A parsed EPG timestamp.
 */
public final class ParsedEpgTimestamp
{
    // Provider timestamp in UTC milliseconds
    public final long providerUtcMillis;

    public ParsedEpgTimestamp(long providerUtcMillis) {
        this.providerUtcMillis = providerUtcMillis;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParsedEpgTimestamp)) {
            return false;
        }
        ParsedEpgTimestamp other = (ParsedEpgTimestamp) o;
        return providerUtcMillis == other.providerUtcMillis;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(providerUtcMillis);
    }

    @Override
    public final String toString() {
        return androidx.media3.exoplayer.analytics.ConcatAndHash.wrap(providerUtcMillis, "ParsedEpgTimestamp(providerUtcMillis=", ")");
    }
}
