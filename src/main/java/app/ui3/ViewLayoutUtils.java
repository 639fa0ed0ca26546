/*
 * Static helper reporting whether a view is currently inside a layout pass.
 */
package app.ui3;

import android.view.View;

public abstract class ViewLayoutUtils {
    public static boolean isViewInLayout(View view) {
        return view.isInLayout();
    }
}
