/*
 * Sets the favorite icon of a FilmViewHolder from a Boolean: true shows the icon, and false sets
 * it GONE so it takes no layout space.
 */
package app.epg3;

import android.os.Parcelable;
import android.view.View;

import java.util.function.Consumer;

public final class IconVisibilityConsumer implements Consumer {

    public final FilmViewHolder view;
    public final int mode;

    public IconVisibilityConsumer(final FilmViewHolder view, final Parcelable panel, final int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void accept(final Object value) {
        final Boolean visible = (Boolean) value;
        view.favoriteIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
