/*
 * Mutable pair of a text label and an integer version number.
 */
package app.content;

public final class VersionInfo {
    public String label;
    public int version;
}
