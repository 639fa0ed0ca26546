/*
 * Long-click listener that passes its bound item to the owning adapter's longClickListener
 * predicate and returns the result; both kinds behave the same.
 */
package app.epg3;

import android.view.View;

public final class LongClickDelegate implements android.view.View.OnLongClickListener {

    public final int kind;

    public final SearchResultAdapter owner;
    public final Object item;

    public LongClickDelegate(SearchResultAdapter searchResultAdapter, Object item, int kind) {
        this.kind = kind;
        this.owner = searchResultAdapter;
        this.item = item;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                // The listener is read at click time, so one set after binding still applies; with
                // none set, the long press is not consumed.
                ItemPredicate itemPredicate = this.owner.longClickListener;
                if (itemPredicate != null) {
                    return itemPredicate.test(this.item);
                }
                return false;
            default:
                ItemPredicate itemPredicate2 = this.owner.longClickListener;
                if (itemPredicate2 != null) {
                    return itemPredicate2.test(this.item);
                }
                return false;
        }
    }
}
