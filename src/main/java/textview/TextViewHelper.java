package textview;

import android.widget.TextView;

/**
 * Holds the TextView that LocalBindingManager(TextView) is built for. Nothing in the tree reads its members yet.
 */
public final class TextViewHelper {
    public final TextView view;

    public TextViewHelper(TextView view) {
        this.view = view;
    }
}
