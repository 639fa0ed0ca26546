package selectors;

import app.cache2.ValueResolver;

import com.albevo.wave_iptv.EpisodeEntity;

/**
 * The key a stored row is matched on when an update merges it with the incoming one:
 * kind 16 an episode's episodeKey.
 */
public final class KeyFunction implements ValueResolver {
    public final int kind;

    public KeyFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get(Object value) {
        switch (this.kind) {
            case 16: return ((EpisodeEntity) value).episodeKey;
            default: return null;
        }
    }
}
