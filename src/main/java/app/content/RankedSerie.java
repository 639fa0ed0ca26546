/*
 * Immutable pairing of a series entity with an integer rank.
 */
package app.content;

import com.albevo.wave_iptv.SerieEntity;

public final class RankedSerie {
    public final SerieEntity serie;
    public final int rank;
    public RankedSerie(SerieEntity serie, int rank) {
        this.serie = serie;
        this.rank = rank;
    }
}
