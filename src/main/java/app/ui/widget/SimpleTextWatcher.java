/*
 * Gives empty bodies to two TextWatcher callbacks so subclasses need to implement only
 * afterTextChanged. onTextChanged is final.
 */
package app.ui.widget;

import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
