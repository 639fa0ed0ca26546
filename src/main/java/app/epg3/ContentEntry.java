/*
 * Plain mutable record of an entry's id, name, logo and URL.
 */
package app.epg3;

public final class ContentEntry {
    public int id;
    public String logo;
    public String name;
    public String url;
}
