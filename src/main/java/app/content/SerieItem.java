/*
 * Immutable pairing of a SerieEntity with an int position.
 */
package app.content;

import com.albevo.wave_iptv.SerieEntity;

public final class SerieItem
    {
        public final SerieEntity serie;
        public final int position;

        public SerieItem(SerieEntity serie, int position) {
            this.serie = serie;
            this.position = position;
        }
    }
