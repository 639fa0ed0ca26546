/*
 * Checks whether an id is in one of FavoritesManager's favorite sets and reports the Boolean back
 * on the main thread through BooleanCallbackTask. Kind 0 checks movies, kind 1 checks channels and
 * any other kind checks series, and each branch passes its own kind to BooleanCallbackTask.
 */
package app.epg3;

import java.util.function.Consumer;

public final class SetMembershipTask implements Runnable {
    public final int kind;

    public final FavoritesManager owner;
    public final int value;
    public final Consumer callback;

    public SetMembershipTask(FavoritesManager owner, int value, Consumer callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The int value is autoboxed to Integer for contains, so it matches only Integer
                // elements.
                boolean result = this.owner.favoriteMovieIds.contains(this.value);

                FavoritesManager.runOnMainThread(new BooleanCallbackTask(this.callback, result, 1));

                break;
            }
            case 1: {
                boolean result = this.owner.favoriteChannelIds.contains(this.value);

                FavoritesManager.runOnMainThread(new BooleanCallbackTask(this.callback, result, 3));

                break;
            }
            default: {
                boolean result = this.owner.favoriteSerieIds.contains(this.value);

                FavoritesManager.runOnMainThread(new BooleanCallbackTask(this.callback, result, 0));

                break;
            }
        }
    }
}
