/*
 * Runs a deferred FilmAdapter step: codes 0 to 2 replace its items with a new empty list, and any
 * other code dismisses its popup.
 */
package app.epg3;

import java.util.ArrayList;

public final class ListClearRunnable implements Runnable {
    public final int action;
    public final FilmAdapter target;

    public ListClearRunnable(FilmAdapter target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0, 1 -> target.replaceItems(new ArrayList<>());
            case 2 -> target.replaceItems(new ArrayList<>());
            default -> target.dismissPopup();
        }
    }
}
