/*
 * Shows a list of SelectorChoice rows, each with a label, a check mark for the selected row and an
 * optional colour swatch. Clicks go to a ClickHandler2 built with this adapter and the row's
 * choice. Whether the host activity is a SettingsActivity, or the compact flag is set, decides
 * both the list's sizing and how rows mark selection.
 */
package app.theme2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import app.epg3.ClickHandler2;
import ui.DialogUtils;

public final class ThemeOptionAdapter extends RecyclerView.Adapter {
    public final ArrayList options;
    public final boolean compact;
    public final ActionListener listener;

    public ThemeOptionAdapter(ArrayList options, ActionListener listener, boolean compact) {
        this.options = options;
        this.listener = listener;
        this.compact = compact;
    }

    @Override
    public final int getItemCount() {
        return options.size();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a full-size list inside a SettingsActivity gets a fixed height from the
        // settings_dialog_list_height dimension and overscroll limited to content that can scroll.
        if (compact) return;
        if (!(DialogUtils.findActivity(recyclerView.getContext()) instanceof SettingsActivity)) return;
        android.view.ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Without layout params the height stays as it is, but the overscroll mode is still set.
        if (params != null) {
            params.height = recyclerView.getResources().getDimensionPixelSize(R.dimen.settings_dialog_list_height);
            recyclerView.setLayoutParams(params);
        }
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ThemeOptionViewHolder holder = (ThemeOptionViewHolder) viewHolder;
        SelectorChoice option = (SelectorChoice) options.get(position);
        holder.labelView.setText(option.label);
        boolean selected = option.selected;
        // Rows built for the settings layout mark selection only with the check icon; other rows
        // also become activated and selected.
        holder.itemView.setActivated(!holder.isCurrent && selected);
        holder.itemView.setSelected(!holder.isCurrent && selected);
        // INVISIBLE rather than GONE keeps the check's space, so labels line up whether or not a
        // row is selected.
        holder.checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        Integer color = option.color;
        if (color != null) {
            int swatchColor = color;
            holder.swatchView.setVisibility(View.VISIBLE);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(holder.swatchView.getResources().getDimension(R.dimen.dialog_choice_swatch_corner_radius));
            background.setColor(swatchColor);
            // A 2-pixel translucent white border, at alpha 160 of 255, outlines the swatch.
            background.setStroke(2, ColorStateList.valueOf(Color.argb(160, 255, 255, 255)));
            holder.swatchView.setBackground(background);
        } else {
            // With no colour the swatch is GONE and takes no space.
            holder.swatchView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new ClickHandler2(ThemeOptionAdapter.this, option, 27));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_theme_dialog_option, parent, false);
        // This flag becomes the holder's isCurrent, which onBindViewHolder reads.
        boolean settingsLayout = (DialogUtils.findActivity(parent.getContext()) instanceof SettingsActivity) || compact;
        DialogUtils.stylePanels(view, R.id.tvThemeDialogLabel);
        return new ThemeOptionViewHolder(view, settingsLayout);
    }
}
