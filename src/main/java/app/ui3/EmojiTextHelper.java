/*
 * Routes a TextView's emoji handling through an emoji2 view helper created once in the
 * constructor. Input filters pass through that helper. The all-caps setting is read from the
 * view's AppCompatTextView style attributes and then handed to the helper. loadAttributes obtains
 * the styled attributes from the view's context, so the view must already have one.
 */
package app.ui3;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.appcompat.R;

public final class EmojiTextHelper {
    public final TextView textView;
    public final EmojiTextViewHelper helper;

    public EmojiTextHelper(TextView textView) {
        this.textView = textView;
        this.helper = new EmojiTextViewHelper(textView, false);
    }

    public final InputFilter[] filterInputs(InputFilter[] filters) {
        // The helper returns the array to install, so callers should set that result on the view
        // rather than the array they passed in.
        return this.helper.getFilters(filters);
    }

    /**
     * Index 14 of R.styleable.AppCompatTextView gives the all-caps value, defaulting to true when
     * absent.
     * The TypedArray is recycled before the value is applied.
     */
    public final void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.textView.getContext();
        int[] styleable = R.styleable.AppCompatTextView;
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0);
        boolean z = true;
        try {
            if (typedArrayObtainStyledAttributes.hasValue(14)) {
                z = typedArrayObtainStyledAttributes.getBoolean(14, true);
            }
        } finally {
            typedArrayObtainStyledAttributes.recycle();
        }
        setAllCapsState(z);
    }

    public final void setEnabledState(boolean z) {
        this.helper.setEnabled(z);
    }

    public final void setAllCapsState(boolean z) {
        this.helper.setAllCaps(z);
    }
}
