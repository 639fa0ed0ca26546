package stalker;

import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;

/** Receives the Stalker stream reference created for each mapped item. */
public interface StreamRefSink {
    /**
     * Called once for each channel, film, series or episode that is mapped.
     */
    void accept(StalkerStreamRefEntity ref);
}
