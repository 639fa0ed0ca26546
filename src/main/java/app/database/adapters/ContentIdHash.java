/*
 * Mutable row pairing an int content id with its hash string.
 */
package app.database.adapters;

public final class ContentIdHash {
    public int contentId;
    public String hash;
}
