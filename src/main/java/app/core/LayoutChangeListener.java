/*
 * Forwards layout changes of the view it is registered on to its ScrollEdgeEffect owner. Every
 * kind value, 0 or any other, takes the same invalidateEdges path, so the edge fade is redrawn
 * after each layout.
 */
package app.core;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final ScrollEdgeEffect owner;

    public LayoutChangeListener(ScrollEdgeEffect owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onLayoutChange(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8) {
        switch (this.kind) {
            case 0:
                this.owner.invalidateEdges();
                return;
            default:
                this.owner.invalidateEdges();
                return;
        }
    }
}
