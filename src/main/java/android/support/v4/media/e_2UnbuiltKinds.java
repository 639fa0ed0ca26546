// Kinds of e_2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package android.support.v4.media;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.leanback.app.DetailsSupportFragment;
import com.albevo.wavetvplayer.R;
import j.CompatDecorState;
import app.database.adapters.q_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;
import java.util.Objects;
import com.google.crypto.tink.internal.s;

/**
 * Each method casts target to the type its role expects, and only s checks kind, so calling a
 * method with a target of another class throws ClassCastException.
 */
public final class e_2UnbuiltKinds {
    public final int kind;
    public final Object target;

    /**
     * Kind and target are stored as given; nothing checks that the target's class matches the
     * kind.
     */
    public e_2UnbuiltKinds(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public e_2UnbuiltKinds(Context context, ComponentName name, s client) {
        this.kind = 0;
        this.target = new c_2(context, name, client);
    }

    /**
     * Only kind 2 picks a focus target; every other kind returns null.
     */
    public View s(int direction, View focused) {
        switch (kind) {
            case 2:
                {
                    DetailsSupportFragment fragment = (DetailsSupportFragment) target;
                    View rowsView = fragment.Y.b;
                    if (rowsView != null && rowsView.hasFocus()) {
                        // Direction 33 is View.FOCUS_UP: from the focused rows view, focus moves
                        // to view c only when c has something focusable, and otherwise the
                        // proposed view is kept.
                        if (direction == 33) {
                            View titleView = fragment.c;
                            if (titleView != null && titleView.hasFocusable()) {
                                focused = fragment.c;
                            }
                        }
                    } else {
                        View titleView = fragment.c;
                        // Direction 130 is View.FOCUS_DOWN: from a focused c, focus goes to the
                        // rows view when it exists, otherwise focused comes back unchanged.
                        if (titleView != null && titleView.hasFocus() && direction == 130) {
                            View rows = fragment.Y.b;
                            if (rows != null) {
                                focused = rows;
                            }
                        }
                    }
                    return focused;
                }
        }
        return null;
    }

    public Drawable getThemeUpIndicator() {
        androidx.appcompat.widget.TintTypedArray attributes = androidx.appcompat.widget.TintTypedArray.obtainStyledAttributes(((CompatDecorState) target).z(), null, new int[]{R.attr.homeAsUpIndicator});
        // The drawable is read before recycle, because the typed array must not be used after it
        // is recycled.
        Drawable drawable = attributes.getDrawable(0);
        attributes.recycle();
        return drawable;
    }

    public void setActionBarDescription(int a11yResId) {
        CompatDecorState delegate = (CompatDecorState) target;
        // C() runs before z is read; if z is still null afterwards, the description is not set and
        // nothing is reported.
        delegate.C();
        j.b_2 actionBar = delegate.z;
        if (actionBar != null) {
            actionBar.n(a11yResId);
        }
    }

    public Context getActionBarThemedContext() {
        return ((CompatDecorState) target).z();
    }

    public void setActionBarUpIndicator(Drawable indicator, int a11yResId) {
        CompatDecorState delegate = (CompatDecorState) target;
        delegate.C();
        j.b_2 actionBar = delegate.z;
        if (actionBar != null) {
            actionBar.o(indicator);
            actionBar.n(a11yResId);
        }
    }

    public boolean isNavigationVisible() {
        CompatDecorState delegate = (CompatDecorState) target;
        delegate.C();
        j.b_2 actionBar = delegate.z;
        // True only when z exists and bit value 4 of d() is set.
        return actionBar != null && (actionBar.d() & 4) != 0;
    }

    public Object create() {
        af.b_2 factory = (af.b_2) target;
        return new c5.k((c5.n_2) factory.c, (q_2) factory.d);
    }

    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsetsCompat impl = insets;
        CoordinatorLayout layout = (CoordinatorLayout) target;
        // Insets equal to the stored y skip all work, including the layout request.
        if (!Objects.equals(layout.y, insets)) {
            layout.y = insets;
            boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
            layout.z = hasTopInset;
            // Drawing stays enabled while there is a top inset or a background.
            layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null);
            if (!impl.isConsumed()) {
                int childCount = layout.getChildCount();
                // Children that fit system windows and have a behavior get the insets in child
                // order, each receiving what the previous one returned; the loop stops at the
                // first behavior that consumes them.
                for (int i = 0; i < childCount; i++) {
                    View child = layout.getChildAt(i);
                    CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior();
                    if (child.getFitsSystemWindows() && behavior != null) {
                        impl = behavior.onApplyWindowInsets(layout, child, impl);
                        if (impl.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            layout.requestLayout();
        }
        // The original insets are returned, not the result the behaviors produced.
        return insets;
    }
}
