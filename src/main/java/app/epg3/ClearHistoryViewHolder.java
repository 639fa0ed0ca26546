/*
 * Holds the views of a clear-history row. The content view, when the layout has one, copies the
 * row's pressed, focused and selected state.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class ClearHistoryViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    public final TextView clearText;

    public ClearHistoryViewHolder(View itemView) {
        super(itemView);
        this.clearText = (TextView) itemView.findViewById(R.id.clearHistoryText);
        this.contentView = itemView.findViewById(R.id.clearHistoryContent);
        View view = this.contentView;
        // The content view may be missing from the layout, so the state link is set only when the
        // lookup finds it.
        if (view != null) {
            view.setDuplicateParentStateEnabled(true);
        }
    }
}
