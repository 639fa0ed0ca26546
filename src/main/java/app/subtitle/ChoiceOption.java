/*
 * Pairs a choice's integer value with its inflated row view and checkmark image, so a chosen row
 * leads back to the value it sets.
 */
package app.subtitle;

import android.view.View;
import android.widget.ImageView;

public final class ChoiceOption {
    public final int value;
    public final View view;
    public final ImageView checkView;

    public ChoiceOption(int value, View view, ImageView checkView) {
        this.value = value;
        this.view = view;
        this.checkView = checkView;
    }
}
