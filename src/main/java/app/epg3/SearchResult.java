package app.epg3;

/**
 * Plain result holder; sourceId and startTime start at -1 in both constructors, which marks them
 * as unset.
 */
public final class SearchResult {
    public String url;
    public String type;
    public long sourceId;
    public long startTime;
    public String title;
    public String group;
    public String logo;
    public String id;
    public Object payload;
    /** Cast line shown on the result's row; the tree's result builders don't fill it, so it stays null. */
    public String cast;
    /** Second line of the result's row; the tree's result builders don't fill it, so it stays null. */
    public String subtitle;
    /** Category of the result; the tree's result builders don't fill it, so it stays null. */
    public String category;
    /**
     * Content id of the result; -1 (unset) until a builder sets it, so keys borrow the id of the
     * wrapped item (MultiTypeDiffAdapter.buildKey).
     */
    public long contentId = -1L;

    public SearchResult(String id, String title, String type) {
        this.startTime = -1L;
        this.sourceId = -1L;
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public SearchResult() {
        this.startTime = -1L;
        this.sourceId = -1L;
    }

    /**
     * Identity is sourceId, id and type only, so two results that differ only in title, logo, url
     * or payload count as equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || SearchResult.class != other.getClass()) return false;
        SearchResult that = (SearchResult) other;
        if (this.sourceId != that.sourceId) return false;
        String thisId = this.id;
        String otherId = that.id;
        return (thisId != null ? thisId.equals(otherId) : otherId == null) && (this.type != null ? 
                this.type.equals(that.type) : that.type == null);
    }

    @Override
    public final int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        result = result * 31 + (this.type != null ? this.type.hashCode() : 0);
        // Folds the 64-bit sourceId into an int by XOR of its high and low halves, the same result
        // as Long.hashCode.
        return result * 31 + (int)(this.sourceId ^ this.sourceId >>> 32);
    }

    @Override
    public final String toString() {
        return "SearchResult{id='" + this.id + "', title='" + this.title + "', type='" + this.type + "'}";
    }
}
