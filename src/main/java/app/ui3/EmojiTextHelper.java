package app.ui3;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import app.binding.LocalBindingManager;
import androidx.appcompat.R;
import v4.JsonUtil;

public final class EmojiTextHelper {
    public final TextView textView;
    public final LocalBindingManager helper;

    public EmojiTextHelper(TextView textView) {
        this.textView = textView;
        this.helper = new LocalBindingManager(textView);
    }

    public final InputFilter[] filterInputs(InputFilter[] filters) {
        return ((JsonUtil) this.helper.target).process(filters);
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
            // The boolean is read only when the attribute is present, so the default stays true
            // otherwise.
            if (typedArrayObtainStyledAttributes.hasValue(14)) {
                z = typedArrayObtainStyledAttributes.getBoolean(14, true);
            }
        } finally {
            typedArrayObtainStyledAttributes.recycle();
        }
        setAllCapsState(z);
    }

    public final void setEnabledState(boolean z) {
        ((JsonUtil) this.helper.target).applyEnabled(z);
    }

    public final void setAllCapsState(boolean z) {
        ((JsonUtil) this.helper.target).applyAllCaps(z);
    }
}
