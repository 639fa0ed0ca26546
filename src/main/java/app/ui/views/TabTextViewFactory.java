/*
 * ViewSwitcher factory that builds each tab label as a centered, single-line, ellipsized TextView.
 * The text color and size come from the switcher's resources and theme.
 */
package app.ui.views;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.util.TypedValue;

import com.albevo.wave_iptv.ui.views.MyWaveVerticalSwitcherView;
import com.albevo.wavetvplayer.R;

public final class TabTextViewFactory implements ViewSwitcher.ViewFactory {
    public final MyWaveVerticalSwitcherView switcher;

    public TabTextViewFactory(MyWaveVerticalSwitcherView switcher) {
        super();
        this.switcher = switcher;
    }

    @Override
    public final View makeView() {
        TextView text = new TextView(switcher.getContext());
        // -1 is MATCH_PARENT for both width and height, so the label fills the switcher's frame.
        text.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The label takes its state from the parent, so the color selector set below follows the
        // switcher's focused or selected state.
        text.setDuplicateParentStateEnabled(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setFontFeatureSettings("kern");
        text.setGravity(Gravity.CENTER);
        text.setIncludeFontPadding(false);
        text.setMaxLines(1);
        text.setSingleLine(true);
        text.setAllCaps(false);
        // The selector is resolved against the switcher context's theme, so theme attributes
        // inside it resolve.
        text.setTextColor(this.switcher.getResources().getColorStateList(R.color.my_wave_tab_text_selector, this.switcher.getContext().getTheme()));
        // getDimension already returns pixels, so the size is applied in raw pixels. Treating it
        // as sp would scale it a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.switcher.getResources().getDimension(R.dimen.my_wave_nav_text_size));
        text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return text;
    }
}
