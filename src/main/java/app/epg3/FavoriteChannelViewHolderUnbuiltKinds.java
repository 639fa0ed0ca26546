// The long click that FavoriteChannelViewHolder.bind sets, whose listener (FavoriteLongClickListener kind 0, set apart in FavoriteLongClickListenerUnbuiltKinds) cannot compile here: it reads members another version of EpgFragment has; set apart as it is (only the lines that moved), out of the build.
// Nothing running constructs FavoriteChannelViewHolder: only FavoritesAdapter builds it, and only set-apart code (CoroutineTaskLambdaUnbuiltKinds) builds FavoritesAdapter. Kind 0 reads EpgFragment.selectedPlaybackParams and canEditFavorites, which the tree's EpgFragment doesn't have, and builds the PopupOptionClickListener popup kinds that are themselves set apart; so kind 0 of FavoriteLongClickListener stays set apart (FavoriteLongClickListenerUnbuiltKinds), and the holder that stays sets no long click.
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.ChaineTVEntity;

final class FavoriteChannelViewHolderUnbuiltKinds {
    // In FavoriteChannelViewHolder.bind(EpgItem, EpgPlayerListener, Context, boolean), after the click
    // listener; `this` there is the holder.
    void bindLongClick(View itemView, EpgPlayerListener viewModel, ChaineTVEntity channel) {
        // Long click listener
        itemView.setOnLongClickListener(new FavoriteLongClickListenerUnbuiltKinds(this, viewModel, channel, 0));
    }
}
