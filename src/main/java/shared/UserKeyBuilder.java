package shared;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflate helper for the search adapter's rows.
 */
public final class UserKeyBuilder {
    private UserKeyBuilder() {
    }

    /** Inflates {@code layoutRes} with the inflater of {@code parent}'s context into {@code root}. */
    public static View inflate(View parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }
}
