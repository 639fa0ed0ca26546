/*
 * Popup dismiss listener whose kind selects the owner type. Kind 0 runs a Kotlin callback, while
 * kind 1 and any other kind handle two different FilmAdapter classes.
 */
package app.ui2;

import android.view.View;
import android.widget.PopupWindow;

import kotlin.jvm.functions.Function0;

import app.epg3.FilmAdapter;

public final class DismissAction implements PopupWindow.OnDismissListener {
    public final int kind;
    public final Object owner;

    public DismissAction(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        switch (this.kind) {
            case 0:
                ((Function0) this.owner).invoke();
                return;
            case 1:
                FilmAdapter filmAdapter = (FilmAdapter) this.owner;
                // Focus returns to the footer before the popup reference is cleared, so the
                // adapter no longer holds a dismissed popup.
                View view = filmAdapter.footerView;
                if (view != null) {
                    view.requestFocus();
                }
                filmAdapter.popup = null;
                return;
            default:
                films.adapter.FilmAdapter filmAdapter2 = (films.adapter.FilmAdapter) this.owner;
                // Same steps for the other adapter, using its overlay view and its popupWindow
                // field.
                View view2 = filmAdapter2.overlayView;
                if (view2 != null) {
                    view2.requestFocus();
                }
                filmAdapter2.popupWindow = null;
                return;
        }
    }
}
