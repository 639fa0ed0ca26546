package app.focus;

import android.view.View;

/**
 * Moves focus out of a list to the nearest focusable view above or below the list itself, as
 * when D-pad up is pressed on a list's first row or D-pad down on its last row.
 */
public final class FocusNavigation {

    private FocusNavigation() {
    }

    /**
     * Gives focus to the nearest focusable view below the list. Focus stays where it is when
     * there is none.
     */
    public static boolean focusBelow(View list) {
        return focusOutside(list, View.FOCUS_DOWN);
    }

    /**
     * Gives focus to the nearest focusable view above the list. Focus stays where it is when
     * there is none.
     */
    public static boolean focusAbove(View list) {
        return focusOutside(list, View.FOCUS_UP);
    }

    private static boolean focusOutside(View list, int direction) {
        // The search starts from the list's own bounds, so rows inside the list are not found.
        View next = list.focusSearch(direction);
        if (next == null || next == list || isInside(next, list)) {
            return false;
        }
        return next.requestFocus(direction);
    }

    private static boolean isInside(View view, View list) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == list) {
                return true;
            }
        }
        return false;
    }
}
