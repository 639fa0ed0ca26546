/*
 * Turns a plain TextView into a focusable, clickable, single-line tab with the tab selector
 * background, text colors and the app font. It routes the tab's focus, click and key events to the
 * owning OptionsAdapter through FocusChangeListener, ClickHandler and KeyEventRouter.
 */
package app.sports;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.ClickHandler;
import app.dispatch.FocusChangeListener;
import app.ui.KeyEventRouter;

import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import app.core.FontApplier;

public final class TabViewHolder extends RecyclerView.ViewHolder {
    public TabViewHolder(OptionsAdapter adapter, TextView tabView) {
        super(tabView); this.adapter=adapter;
        this.tabView=tabView;
        tabView.setFocusable(true); tabView.setFocusableInTouchMode(true);
        tabView.setClickable(true); tabView.setMaxLines(1);
        // Padding is read before setBackgroundResource and written back after it, since a
        // background drawable with its own padding replaces the view's padding.
        int start=tabView.getPaddingStart(), top=tabView.getPaddingTop(), end=tabView.getPaddingEnd(), bottom=tabView.getPaddingBottom();
        tabView.setBackgroundResource(R.drawable.my_wave_tab_selector);
        tabView.setPaddingRelative(start, top, end, bottom);
        tabView.setTextColor(ContextCompat.getColorStateList(tabView.getContext(), R.color.my_wave_tab_text_selector));
        FontApplier.applyFontToView(AppUtils.getTextFontId(tabView.getContext()), tabView);
        tabView.setOnFocusChangeListener(new FocusChangeListener(adapter, 4));
        tabView.setOnClickListener(new ClickHandler(adapter, this, 9));
        tabView.setOnKeyListener(new KeyEventRouter(adapter, this, 1));
    }
    public final TextView tabView;
    public final OptionsAdapter adapter;
}
