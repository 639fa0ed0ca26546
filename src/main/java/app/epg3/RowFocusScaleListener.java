/*
 * Focus listener for two kinds of view holder, picked by mode. Mode 0, for favorite channel rows,
 * cancels any running animation. It then scales to 1.06 or back to 1.0 over 150 ms when animate is
 * true, or snaps to 1.0 otherwise, and marks both text views selected with focus. Any other mode,
 * for related seasons, selects the title when focused or when the flag is set, and animates to
 * 1.035 or 1.0 over 140 ms.
 */
package app.epg3;

import android.view.View;

public final class RowFocusScaleListener implements View.OnFocusChangeListener {

    public final int mode;

    public final androidx.recyclerview.widget.RecyclerView.ViewHolder target;

    public final boolean animate;

    public RowFocusScaleListener(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, boolean z, int listenerMode) {
        this.mode = listenerMode;
        this.target = holder;
        this.animate = z;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                FavoriteChannelViewHolder favoriteChannelViewHolder = (FavoriteChannelViewHolder) this.target;
                // Cancelling first stops an earlier animation from finishing at the old scale
                // after a quick focus change.
                view.animate().cancel();
                if (this.animate) {
                    if (hasFocus) {
                        view.animate().scaleX(1.06f).scaleY(1.06f).setDuration(150).start();
                    } else {
                        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                    }
                } else {
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }
                favoriteChannelViewHolder.channelName.setSelected(hasFocus);
                favoriteChannelViewHolder.programTitle.setSelected(hasFocus);
                return;
            default:
                RelatedSeasonViewHolder relatedSeasonViewHolder = (RelatedSeasonViewHolder) this.target;
                // Here the flag keeps the title selected even without focus, and has no effect on
                // animation.
                relatedSeasonViewHolder.seasonTitle.setSelected(hasFocus || this.animate);
                float scale = 1.0f;
                if (hasFocus) {
                    scale = 1.035f;
                }
                view.animate().scaleX(scale).scaleY(scale).setDuration(140).start();
                return;
        }
    }
}
