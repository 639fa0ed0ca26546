/*
 * View holder for a settings panel row. It looks up the title, summary, icon, check and chevron
 * views, and rebuilds the icon area so the icon can be zoomed on focus. The icon is moved into a
 * new FrameLayout that takes its old place, and a FocusZoomController receives the row, the
 * container and the icon. The row's focus changes go to a HolderFocusChangeListener created with
 * this holder.
 */
package app.privavia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.epg3.HolderFocusChangeListener;

import app.core.FocusZoomController;

public final class SettingsPanelViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView summaryView;
    public final ImageView iconView;
    public final FrameLayout iconContainer;
    public final FocusZoomController animator;
    public final View checkView;
    public final View chevronView;

    public SettingsPanelViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.settingsPanelEntryTitle);
        this.summaryView = itemView.findViewById(R.id.settingsPanelEntrySummary);
        // Allows summaries of up to five lines.
        summaryView.setMaxLines(5);
        this.iconView = itemView.findViewById(R.id.settingsPanelEntryIcon);
        // Clearing the tint shows the icon in its own colours.
        iconView.setImageTintList(null);
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        float density = itemView.getResources().getDisplayMetrics().density;
        // Sizes are given in dp. For example, on a density-2.0 screen the icon area is 96 by 144
        // pixels.
        params.width = Math.round(48.0f * density);
        params.height = Math.round(density * 72.0f);
        // Wrap the icon in a container so it can be zoomed on focus
        ViewGroup iconParent = (ViewGroup) iconView.getParent();
        int iconIndex = iconParent.indexOfChild(iconView);
        iconParent.removeView(iconView);
        this.iconContainer = new FrameLayout(itemView.getContext());
        // The container takes the icon's old index and the resized layout params, so the row keeps
        // its arrangement, while the icon fills the container (-1 is MATCH_PARENT).
        iconParent.addView(iconContainer, iconIndex, params);
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        iconContainer.addView(iconView, iconLayoutParams);
        this.animator = new FocusZoomController(itemView, iconContainer, iconView, 1.1f, 180L, false);
        itemView.setOnFocusChangeListener(new HolderFocusChangeListener(this, 13));
        View findViewById = itemView.findViewById(R.id.settingsPanelEntryCheck);
        this.checkView = findViewById;
        View findViewById2 = itemView.findViewById(R.id.settingsPanelEntryChevron);
        this.chevronView = findViewById2;
    }
}
