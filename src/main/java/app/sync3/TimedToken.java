/*
 * Mutable pair of a string value and a timestamp.
 */
package app.sync3;

public final class TimedToken {
	public String value;
	public long timestamp;
}
