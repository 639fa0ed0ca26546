/*
 * Holds one row of a reorderable list. The constructor looks up the selection marker, name, status
 * text and enable switch once so binding can reuse them, and keeps the owning adapter so the type
 * 0 key branch can reach its listener.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class MyWaveOrderViewHolder extends RecyclerView.ViewHolder {
    public final View selectionView;
    public final TextView nameView;
    public final TextView statusView;
    public final SwitchCompat enabledSwitch;
    public final SectionOrderAdapter adapter;

    /**
     * A view ID missing from the row layout leaves that field null.
     */
    public MyWaveOrderViewHolder(SectionOrderAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        selectionView = itemView.findViewById(R.id.viewMyWaveOrderSelection);
        nameView = (TextView) itemView.findViewById(R.id.textMyWaveOrderName);
        statusView = (TextView) itemView.findViewById(R.id.textMyWaveOrderStatus);
        enabledSwitch = (SwitchCompat) itemView.findViewById(R.id.switchMyWaveOrderEnabled);
    }
}
