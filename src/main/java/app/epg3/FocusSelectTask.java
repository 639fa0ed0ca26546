/*
 * Delayed task that marks one text view of a search result row as selected. Modes 0 and 4 use
 * channelName, modes 1 and the default use currentProgramTitle, mode 2 uses nextProgramTitle and
 * mode 3 uses title. Every mode first checks that the holder still matches the id and key it was
 * posted for and that its row still has focus. A recycled holder showing another item, or a row
 * the user has left, is therefore not touched. For a TextView set to marquee ellipsis, the
 * selected state is what lets the text scroll.
 */
package app.epg3;

public final class FocusSelectTask implements Runnable {
    public final int mode;
    public final SearchResultViewHolder holder;
    public final String key;
    public final long id;

    public FocusSelectTask(SearchResultViewHolder searchResultViewHolder, String key, long id, int mode) {
        this.mode = mode;
        this.holder = searchResultViewHolder;
        this.key = key;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                String key = this.key;
                long id = this.id;
                SearchResultViewHolder searchResultViewHolder = this.holder;
                // On a mismatch or lost focus the view is left unselected and nothing is reposted.
                if (searchResultViewHolder.matchesKey(id, key) && searchResultViewHolder.itemView.hasFocus()) {
                    searchResultViewHolder.channelName.setSelected(true);
                    return;
                }
                return;
            case 1:
                String key2 = this.key;
                long id2 = this.id;
                SearchResultViewHolder searchResultViewHolder2 = this.holder;
                if (searchResultViewHolder2.matchesKey(id2, key2) && searchResultViewHolder2.itemView.hasFocus()) {
                    searchResultViewHolder2.currentProgramTitle.setSelected(true);
                    return;
                }
                return;
            case 2:
                String key3 = this.key;
                long id3 = this.id;
                SearchResultViewHolder searchResultViewHolder3 = this.holder;
                if (searchResultViewHolder3.matchesKey(id3, key3) && searchResultViewHolder3.itemView.hasFocus()) {
                    searchResultViewHolder3.nextProgramTitle.setSelected(true);
                    return;
                }
                return;
            case 3:
                String key4 = this.key;
                long id4 = this.id;
                SearchResultViewHolder searchResultViewHolder4 = this.holder;
                if (searchResultViewHolder4.matchesKey(id4, key4) && searchResultViewHolder4.itemView.hasFocus()) {
                    searchResultViewHolder4.title.setSelected(true);
                    return;
                }
                return;
            case 4:
                String key5 = this.key;
                long id5 = this.id;
                SearchResultViewHolder searchResultViewHolder5 = this.holder;
                if (searchResultViewHolder5.matchesKey(id5, key5) && searchResultViewHolder5.itemView.hasFocus()) {
                    // This branch repeats mode 0's check on the same view, just as the default
                    // branch repeats mode 1.
                    searchResultViewHolder5.channelName.setSelected(true);
                    return;
                }
                return;
            default:
                String key6 = this.key;
                long id6 = this.id;
                SearchResultViewHolder searchResultViewHolder6 = this.holder;
                if (searchResultViewHolder6.matchesKey(id6, key6) && searchResultViewHolder6.itemView.hasFocus()) {
                    searchResultViewHolder6.currentProgramTitle.setSelected(true);
                    return;
                }
                return;
        }
    }
}
