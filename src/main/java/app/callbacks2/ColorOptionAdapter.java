/*
 * ArrayAdapter with two roles, chosen by which constructor runs. The three-argument constructor
 * sets mode 0 and draws color option rows, each a label plus a preview swatch. The five-argument
 * constructor sets mode 1 and wraps a dialog's item list; as rows are built it re-marks entries
 * checked from a ListDialogParams' checkedItems array. The activity and listView fields hold
 * different types per mode, and getView casts them by mode.
 */
package app.callbacks2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;


import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wavetvplayer.R;

import app.theme2.ThemeHelper;
import ui.DialogUtils;

import java.util.List;

import kotlin.text.StringsKt;

public final class ColorOptionAdapter extends ArrayAdapter {
    /**
     * 0 means color rows and 1 means the dialog list; the value is fixed by whichever constructor
     * ran.
     */
    public final int mode;
    /**
     * Holds a CustomGroupManagementActivity in mode 0 and a j.ListDialogParams in mode 1.
     */
    public final Object activity;
    /**
     * Holds the ColorOption list in mode 0 and the ListView in mode 1.
     */
    public final Object listView;

    public ColorOptionAdapter(CustomGroupManagementActivity customGroupManagementActivity, CustomGroupManagementActivity customGroupManagementActivity2, List list) {
        // Passes 0 as the row layout. Mode 0 never calls super.getView; it inflates its own row
        // layout instead.
        super(customGroupManagementActivity2, 0, list);
        this.mode = 0;
        this.activity = customGroupManagementActivity;
        this.listView = list;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Integer num;
        int i3 = this.mode;
        Object obj = this.listView;
        Object obj2 = this.activity;
        switch (i3) {
            case 0:
                // Inflates a new row only when no recycled view is given; a recycled view is
                // reused as-is.
                View outline = view == null ? ((CustomGroupManagementActivity) obj2).getLayoutInflater().inflate(R.layout.dialog_item_color_option, viewGroup, false) : view;
                // Panel styling is applied once, when the view is first inflated, so recycled rows
                // keep the styling they got then.
                if (view == null) {
                    DialogUtils.stylePanels(outline, R.id.tvColorLabel);
                }
                ColorOption colorOption = (ColorOption) ((List) obj).get(i);
                TextView textView = (TextView) outline.findViewById(R.id.tvColorLabel);
                View findViewById = outline.findViewById(R.id.viewColorPreview);
                textView.setText(colorOption.getLabelRes());
                Drawable background = findViewById.getBackground();
                String str = colorOption.getHex();
                // A null or blank hex gives an empty swatch. A GradientDrawable gets a transparent
                // fill with a 3-pixel stroke in the theme's secondary text color; any other
                // background just becomes transparent.
                if (str != null && !StringsKt.isBlank(str)) {
                    // Unparseable colours fall back to white
                    try {
                        num = Integer.valueOf(Color.parseColor(str));
                    } catch (Throwable unused) {
                        num = -1;
                    }
                    int intValue = num.intValue();
                    if (background instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) background;
                        // mutate() gives this row its own drawable state, so recoloring it does
                        // not change other views that share the same background drawable.
                        gradientDrawable.mutate();
                        gradientDrawable.setColor(intValue);
                        // The stroke uses the fill color, so a filled swatch shows no contrasting
                        // border.
                        gradientDrawable.setStroke(3, intValue);
                    } else {
                        findViewById.setBackgroundColor(intValue);
                    }
                } else if (background instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable2 = (GradientDrawable) background;
                    gradientDrawable2.mutate();
                    int resolveColorResource = ThemeHelper.resolveColorResource(R.color.text_secondary, getContext());
                    gradientDrawable2.setColor(Color.TRANSPARENT);
                    gradientDrawable2.setStroke(3, resolveColorResource);
                } else {
                    findViewById.setBackgroundColor(Color.TRANSPARENT);
                }
                return outline;
            default:
                View view2 = super.getView(i, view, viewGroup);
                // In mode 1 the superclass builds the row first. The row is then re-marked checked
                // when checkedItems is non-null and true at this position; checkedItems must be at
                // least as long as the item array, or indexing throws
                // ArrayIndexOutOfBoundsException.
                boolean[] zArr = ((j.ListDialogParams) obj2).checkedItems;
                if (zArr != null && zArr[i]) {
                    ((android.widget.ListView) obj).setItemChecked(i, true);
                }
                return view2;
        }
    }

    public ColorOptionAdapter(j.ListDialogParams listDialogBuilder, ContextThemeWrapper contextThemeWrapper, int i, CharSequence[] charSequenceArr, android.widget.ListView alertController$RecycleListView) {
        // Uses android.R.id.text1 as the text view inside row layout i.
        super(contextThemeWrapper, i, android.R.id.text1, charSequenceArr);
        this.mode = 1;
        this.activity = listDialogBuilder;
        this.listView = alertController$RecycleListView;
    }
}
