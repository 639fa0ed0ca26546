/*
 * Holds the icon and label views of one action row, found once by id, so an adapter can bind a
 * recycled row without looking them up again.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class ActionViewHolder extends RecyclerView.ViewHolder {
    public final ImageView iconView; public final TextView labelView;
    public ActionViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.ivActionIcon);
        labelView = itemView.findViewById(R.id.tvActionLabel);
    }
}
