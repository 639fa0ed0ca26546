package androidx.appcompat.widget;

/**
 * Reaches ListPopupWindow's package-private drop-down list for the library copy in
 * app.ui2.ItemSelectedListener (kind 1, the popup's item-selected listener), which lives outside
 * this package.
 */
public final class ListPopupWindowAccess {
    private ListPopupWindowAccess() {
    }

    /** Shows or hides the list selection of the popup's drop-down list; no list yet means no change. */
    public static void setListSelectionHidden(ListPopupWindow popup, boolean hidden) {
        DropDownListView list = popup.mDropDownList;
        if (list != null) {
            list.setListSelectionHidden(hidden);
        }
    }
}
