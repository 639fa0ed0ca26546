/*
 * Abstracts a source of long timestamps behind a single getter.
 */
package app.time;

public interface TimestampSource {
    long getTimestamp();
}
