/*
 * LiveData observer that calls reset on its FavoritesManager for every change. Each branch, the
 * default included, does the same thing, so kind does not change the behavior. The value is cast
 * to Long: null passes, but any other type throws ClassCastException.
 */
package app.epg3;

import androidx.lifecycle.Observer;

public final class RefreshObserver implements Observer
{

    /**
     * Stored by the constructor, but all four branches of onChanged run identical code.
     */
    private final int kind;

    private final FavoritesManager owner;

    public RefreshObserver(FavoritesManager owner, int kind) { this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value)
    {
        switch (this.kind)
        {
            case 0:
            {

                FavoritesManager owner = this.owner;
                Long l = (Long) value;
                owner.reset();

                return;

            }

            case 1:
            {

                FavoritesManager owner = this.owner;
                Long l = (Long) value;
                owner.reset();

                return;

            }

            case 2:
            {

                FavoritesManager owner = this.owner;
                Long l = (Long) value;
                owner.reset();

                return;

            }

            default:
            {

                FavoritesManager owner = this.owner;
                Long l = (Long) value;
                owner.reset();

                return;

            }
        }
    }
}
