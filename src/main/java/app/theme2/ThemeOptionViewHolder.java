/*
 * Caches one option row's swatch, label and check views, found by id when the holder is created.
 */
package app.theme2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class ThemeOptionViewHolder extends RecyclerView.ViewHolder {
    public final View swatchView;
    public final TextView labelView;
    public final ImageView checkView;
    /**
     * True when the row was built for the settings layout or compact mode; binding then leaves the
     * row unactivated and unselected.
     */
    public final boolean isCurrent;

    public ThemeOptionViewHolder(View itemView, boolean isCurrent) {
        super(itemView);
        this.isCurrent = isCurrent;
        swatchView = itemView.findViewById(R.id.viewThemeDialogSwatch);
        labelView = (TextView) itemView.findViewById(R.id.tvThemeDialogLabel);
        checkView = (ImageView) itemView.findViewById(R.id.ivThemeDialogCheck);
    }
}
