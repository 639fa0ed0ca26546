/*
 * Wraps a deferred call to EpgFragment.applyPlayback as a Kotlin Function0, holding the
 * translation, playback parameters and channel entity until it is invoked. Both switch branches
 * make the same call, so kind does not change the outcome, and invoke always returns
 * Unit.INSTANCE.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlaybackParams;
import app.playback.PlaybackTranslation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class EpgChannelAction implements Function0 {
    public final int kind;
    public final EpgFragment fragment;
    public final PlaybackTranslation translation;
    public final PlaybackParams source;
    public final ChaineTVEntity entity;

    public EpgChannelAction(EpgFragment fragment, PlaybackTranslation translation, PlaybackParams source, ChaineTVEntity entity, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.translation = translation;
        this.source = source;
        this.entity = entity;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        ChaineTVEntity entity = this.entity;
        PlaybackParams source = this.source;
        PlaybackTranslation translation = this.translation;
        EpgFragment f = this.fragment;
        switch (kind) {
            default: {
                Regex regex = EpgFragment.NAME_PATTERN;
                // Arguments are passed as translation, source, entity, which is not the
                // constructor's parameter order.
                f.applyPlayback(translation, source, entity);
                return Unit.INSTANCE;
            }
            case 0: {
                Regex regex = EpgFragment.NAME_PATTERN;
                f.applyPlayback(translation, source, entity);
                return Unit.INSTANCE;
            }
        }
    }
}
