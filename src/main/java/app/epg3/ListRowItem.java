/*
 * Holds one list row with an id, title and type fixed at construction, plus optional details set
 * later.
 */
package app.epg3;

public final class ListRowItem {
    public final String id;
    public final String title;
    public final String type;
    /**
     * These four fields stay null until assigned after construction.
     */
    public String subtitle;
    public String imageUrl;
    public String rating;
    public Object source;

    public ListRowItem(String id, String title, String type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }
}
