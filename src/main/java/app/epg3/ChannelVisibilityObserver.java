package app.epg3;

import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;

import androidx.lifecycle.Observer;

/**
 * Observer qui réagit aux changements de showHidden et showFavorites
 * ainsi qu'aux changements de sélection.
 */
public final class ChannelVisibilityObserver implements Observer {
    public final int index;
    public final ChannelVisibilityManagementFragment fragment;

    public ChannelVisibilityObserver(ChannelVisibilityManagementFragment channelVisibilityManagementFragment, int i) {
        this.index = i;
        this.fragment = channelVisibilityManagementFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Index 0 reacts to the premium status (lifetime and supported flags). Index 1 and any other index react to a selection
        // change. The observed value itself is never used.
        switch (index) {
                case 0:
                    final Boolean bool = (Boolean) obj;

                    // Vérifier si les valeurs ont vraiment changé
                    ChannelVisibilityManagementFragment fragment = this.fragment;
                    // The flags are read from the premium manager, not from obj. The channel list
                    // reloads only when either flag differs from the fragment's copy.
                    boolean newShowHidden = fragment.visibilityStore.isLifetime();
                    boolean newShowFavorites = fragment.visibilityStore.isSupported();

                    // Comparer avec les valeurs actuelles
                    if (fragment.isPremium != newShowHidden || fragment.price != newShowFavorites) {
                        // Mettre à jour les variables
                        fragment.isPremium = newShowHidden;
                        fragment.price = newShowFavorites;

                        // Recharger les données uniquement si elles ont changé

                        fragment.loadChannels();
                    } else {

                        // Mettre quand même à jour les variables
                        fragment.isPremium = newShowHidden;
                        fragment.price = newShowFavorites;
                    }
                    break;

                // The order of the labels does not matter here: index 1 still goes to case 1,
                // which does the same refresh.
                default:
                    final Long id = (Long) obj;

                    this.fragment.refreshSelection();
                    break;
        case 1:
            final Long changedId = (Long) obj;

            this.fragment.refreshSelection();
            break;

        }
    }
}
