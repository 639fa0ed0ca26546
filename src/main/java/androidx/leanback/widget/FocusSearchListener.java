/*
 * Answers a focus search at a given position with the view to focus.
 */
package androidx.leanback.widget;

import android.view.View;

public interface FocusSearchListener
{
    View onFocusSearch(int position, View placeholder);
}
