/*
 * Empty marker interface that declares no members, so any class can implement it.
 */
package app.epg3;

public interface BaseItem {
}
