/*
 * Routes item-selection events to the target chosen at construction. A ListView gets a posted
 * ListFocusTask for the new position, a ListPopupWindow has its list selection unhidden, and a
 * SearchView is told the position through SearchViewAccess. Losing the selection does nothing for
 * any kind.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.ListPopupWindowAccess;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SearchViewAccess;

/**
 * Picks the target type by kind: 0 means a ListView, 1 a ListPopupWindow, any other value a SearchView.
 * A target of another type throws ClassCastException.
 */
public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final Object target;
    public final int kind;

    public ItemSelectedListener(Object target, int kind) {
        this.target = target; this.kind = kind;
    }

    private void onFirstSelection(AdapterView<?> parent) {
    }
    private void onSecondSelection(AdapterView<?> parent) {
    }
    private void onThirdSelection(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                ListView listView = (ListView) target;
                // The focus change is posted to the ListView's message queue, so it runs after
                // this selection callback has returned.
                listView.post(new ListFocusTask(listView, position, 0));
                break;
            }
            case 1: {
                // -1 is AdapterView.INVALID_POSITION, so the popup's selection is unhidden only
                // when a real row is selected.
                if (position != -1) {
                    ListPopupWindow selector = (ListPopupWindow) target;
                    ListPopupWindowAccess.setListSelectionHidden(selector, false);
                }
                break;
            }
            default:
                SearchViewAccess.onItemSelected((SearchView) target, position);
                break;
        }
    }
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // All kinds fall through to an empty body, so clearing the selection leaves every target
        // as it was.
        switch (kind) {
            case 0:
            case 1:
            default:
        }
    }
}
