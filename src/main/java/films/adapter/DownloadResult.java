package films.adapter;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import app.epg3.FavoriteChange;

/**
 * FilmAdapter's observer of FavoritesManager's favourite changes: kind 0 watches films
 * (filmStatus), kind 1 series (serieStatus). A change naming one item re-binds that row with an
 * "isFavorite" payload, which toggles its favourite icon; a catch-all change (ids of -1) re-binds
 * every row, so each asks its status again.
 */
public final class DownloadResult implements Observer {
    public final FilmAdapter adapter;
    public final int kind;

    public DownloadResult(FilmAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (!(value instanceof FavoriteChange)) {
            return;
        }
        FavoriteChange change = (FavoriteChange) value;
        if (!change.hasIds()) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            return;
        }
        int index = adapter.indexOfEntry(change, kind == 1);
        if (index < 0) {
            return;
        }
        Bundle payload = new Bundle();
        payload.putBoolean("isFavorite", change.isFavorite);
        int position = adapter.hasHeader && adapter.countItems() > 0 ? index + 1 : index;
        adapter.notifyItemChanged(position, payload);
    }
}
