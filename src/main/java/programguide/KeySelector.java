package programguide;

import app.cache2.ValueResolver;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * The key a stored row is matched on when an update merges it with the incoming one:
 * kind 3 a channel's id, kind 6 a series' providerId, kind 7 a film's type (the same fields the
 * callers look the incoming rows up by).
 */
public final class KeySelector implements ValueResolver {
    public final int kind;

    public KeySelector(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get(Object value) {
        switch (this.kind) {
            case 3: return Integer.valueOf(((ChaineTVEntity) value).id);
            case 6: return Integer.valueOf(((SerieEntity) value).providerId);
            case 7: return Integer.valueOf(((FilmEntity) value).type);
            default: return null;
        }
    }
}
