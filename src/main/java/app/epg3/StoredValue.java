/*
 * Holder pairing a string value with a long timestamp. Both fields are public and mutable.
 */
package app.epg3;

public final class StoredValue {
	public String value;
	public long timestamp;
}
