/*
 * Supplies detail data chosen by kind. Kind 0 builds a FilmProgressPair of saved progress and
 * stream URL for a FilmDetailsActivity. Any other kind resolves a series source for a
 * SerieDetailsActivity. The three constructor values are reused by both kinds: for films they are
 * a name, an id and an extension, and for series they go to SerieSourceResolver in the same order.
 */
package app.epg3;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import app.core.PlaylistUtils;
import app.series.SerieSourceResolver;

import java.util.function.Supplier;

public final class DetailsSupplier implements Supplier {
    public final BaseActivity activity;
    public final String campaignName;
    public final int campaignSlot;
    public final String creativeText;
    /**
     * The stored activity must match this value, FilmDetailsActivity for 0 and
     * SerieDetailsActivity otherwise, or the cast in get() throws ClassCastException.
     */
    public final int kind;

    public DetailsSupplier(BaseActivity activity, String actionText, int taxonomyCode, String searchKeyword, int cityFlag) {
        this.kind = cityFlag;
        this.activity = activity;
        this.campaignName = actionText;
        this.campaignSlot = taxonomyCode;
        this.creativeText = searchKeyword;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                FilmDetailsActivity activity1 = (FilmDetailsActivity)activity;
                String movieNameFinal = campaignName;
                int movieId = campaignSlot;
                String extension = creativeText;

                // This stays null whenever userId or playlistId is -1, so the returned pair then
                // carries no progress.
                FilmProgressEntity initialProgress1 = null; // Valeur de repli (fallback) neutre

                // Si user ou playlist est inconnu, pas d'accès DB.
                if (activity1.userId != -1L && activity1.playlistId != -1L) {
                    // Recherche synchrone de la progression
                    initialProgress1 = activity1.database.filmProgressDao()
                            .findFilmProgress(movieId, activity1.userId, activity1.playlistId);
                }

                // The URL is built even when no progress was looked up, so a film with no saved
                // progress still gets a stream URL.
                String streamUrl1 = PlaylistUtils.movieUrl(activity1.getApplicationContext(), activity1.playlistId, movieNameFinal, movieId, extension);

                // Retourne la paire progression locale + URL du flux
                return new FilmProgressPair(initialProgress1, streamUrl1);
            default:
                final SerieDetailsActivity activity2 = (SerieDetailsActivity)activity;
                String basePayload      = campaignName;
                String techMetadata     = creativeText;
                int    campaignSlot2 = campaignSlot;

                // localPlaylist picks the local or the remote resolver, and both receive the same
                // three values in the same order.
                return activity2.localPlaylist ? SerieSourceResolver.localSerie(campaignSlot2, basePayload, techMetadata) : SerieSourceResolver.remoteSerie(campaignSlot2, basePayload, techMetadata);
        }
    }
}
