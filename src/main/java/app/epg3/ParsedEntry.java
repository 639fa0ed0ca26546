/*
 * Mutable fields for one parsed entry; parentId is a boxed Long and can be null.
 */
package app.epg3;

public final class ParsedEntry {

    public int type;

    public long id;

    public Long parentId;

    public String name;

    public String url;

    public String logo;

    public String group;
}
