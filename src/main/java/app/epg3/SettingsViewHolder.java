/*
 * Plain holder: the constructor only hands the row view to RecyclerView, leaving the container,
 * title, subtitle, switch and icon fields null for the creator to assign.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

public final class SettingsViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public TextView titleView;
    public TextView subtitleView;
    public SwitchCompat toggleSwitch;
    public ImageView iconView;

    public SettingsViewHolder(View itemView) {
        super(itemView);
    }
}
