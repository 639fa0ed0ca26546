package app.ui.widget;

import android.view.View;

import androidx.core.view.ViewCompat;
/**
 * One-shot listener: it removes itself on the first attach, then requests insets for the now
 * attached view.
 */
public final class CacheEntry implements View.OnAttachStateChangeListener {
    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        ViewCompat.requestApplyInsets(view);
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
    }
}
