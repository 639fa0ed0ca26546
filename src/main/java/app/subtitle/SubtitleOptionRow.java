/*
 * Holds one settings row of the appearance dialog: its header views, the expandable container of
 * choices, and that container's animator. refresh redraws the row from the controller's current
 * settings. The two opacity types show a percent, and the others show the matching option label
 * and check marks on the choice items.
 */
package app.subtitle;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.database.adapters.AppDaoImpl;

public final class SubtitleOptionRow {
    public final ImageView indicator;
    public final ArrayList items;
    public final SubtitleAppearanceController owner;
    public final LinearLayout container;
    /**
     * Set while an expand or collapse runs. End listeners clear it only if it still holds their
     * own animator.
     */
    public ValueAnimator expandAnimator;
    /**
     * Optional pair of views for an opacity row: delegate is used as a TextView and helper as a
     * ProgressBar.
     */
    public AppDaoImpl opacityHolder;
    /**
     * The setting this row edits: 0 position, 1 size, 2 font, 3 color, 4 text opacity, 5
     * background, 6 background opacity.
     */
    public final int type;
    public final TextView valueText;
    public final View view;

    public SubtitleOptionRow(SubtitleAppearanceController owner, int type, View view, TextView valueText, ImageView indicator, LinearLayout container) {
        this.owner = owner;
        this.items = new ArrayList();
        this.type = type;
        this.view = view;
        this.valueText = valueText;
        this.indicator = indicator;
        this.container = container;
    }

    public final void refresh() {
        // Types 4 and 6 are the text and background opacity rows
        if (this.type == 4 || this.type == 6) {
            int opacity = this.type == 4 ? this.owner.settings.textOpacity : this.owner.settings.backgroundOpacity;
            String text = this.owner.activity.getString(R.string.subtitle_opacity_percent_format, Integer.valueOf(opacity));
            this.valueText.setText(text);
            if (this.opacityHolder != null) {
                ((TextView) this.opacityHolder.delegate).setText(text);
                ((ProgressBar) this.opacityHolder.helper).setProgress(opacity);
                return;
            }
            return;
        }
        int current = this.owner.getSettingValue(this.type);
        // Any other type gets an empty list.
        ArrayList options = this.type == 0 ? SubtitleAppearanceHelper.positionOptions() : this.type == 1 ? SubtitleAppearanceHelper.sizeOptions() : this.type == 2 ? SubtitleAppearanceHelper.fontOptions() : this.type == 3 ? SubtitleAppearanceHelper.colorOptions() : this.type == 5 ? SubtitleAppearanceHelper.backgroundOptions() : new ArrayList();
        // The label stays the size-system string when no option id matches the current value.
        int labelRes = R.string.subtitle_size_system;
        Iterator<SubtitleOption> it = options.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SubtitleOption option = it.next();
            if (option.id == current) {
                labelRes = option.labelRes;
                break;
            }
        }
        this.valueText.setText(labelRes);
        // An item is shown checked and selected only when its value equals the current setting,
        // and every other item hides its check.
        int current2 = this.owner.getSettingValue(this.type);
        Iterator it2 = this.items.iterator();
        while (it2.hasNext()) {
            ChoiceOption item = (ChoiceOption) it2.next();
            boolean selected = item.value == current2;
            item.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
            item.view.setSelected(selected);
        }
    }
}
