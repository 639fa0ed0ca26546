/*
 * Attaches a KeyDispatcher key listener to each row as it is attached to the RecyclerView and
 * clears it when the row is detached. A detached row then holds no listener that refers to the
 * list and item view.
 */
package app.privavia;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.sports.KeyDispatcher;

public final class SettingsFocusListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final RecyclerView list;
    public final View itemView;

    public SettingsFocusListener(View itemView, RecyclerView list) {
        this.list = list;
        this.itemView = itemView;
    }

    @Override
    public final void onChildViewAttachedToWindow(View child) {
        child.getClass();
        child.setOnKeyListener(new KeyDispatcher(this.list, child, this.itemView, 12));
    }

    @Override
    public final void onChildViewDetachedFromWindow(View child) {
        child.getClass();
        child.setOnKeyListener(null);
    }
}
