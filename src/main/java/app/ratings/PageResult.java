package app.ratings;

import java.util.List;

public final class PageResult {
    public final List items;
    public final int pageIndex;
    public final int pageCount;

    public PageResult(int i, int i2, List list) {
        this.pageIndex = i;
        this.pageCount = i2;
        this.items = list;
    }
}
