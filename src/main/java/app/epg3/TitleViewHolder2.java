package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * Not set by the constructor; the binder must assign it before use.
     */
    public TextView titleView;

    public TitleViewHolder2(View view) {
        super(view);
    }
}
