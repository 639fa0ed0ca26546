/*
 * A deferred call that shows a channel panel on the EPG fragment. It is built with the panel,
 * channel and launch target that it later passes along. Both kind branches make the same
 * showChannelPanel call and return Unit, so the result carries no data. The work happens when
 * invoke runs, not when the object is built.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;

import app.playback.HomeLaunchTarget;
import app.playback.ProgramPanel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class EpgSupplier implements Function0 {

    public final int kind;

    public final EpgFragment fragment;

    public final ProgramPanel panel;

    public final ChaineTVEntity channel;

    public final HomeLaunchTarget target;

    public EpgSupplier(EpgFragment epgFragment, ProgramPanel programPanel, ChaineTVEntity chaineTVEntity, HomeLaunchTarget homeLaunchTarget, int kind) {
        this.kind = kind;
        this.fragment = epgFragment;
        this.panel = programPanel;
        this.channel = chaineTVEntity;
        this.target = homeLaunchTarget;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Regex regex = EpgFragment.PATTERN;
                // The captured fields are final, so every invoke repeats the same call with the
                // same arguments.
                this.fragment.showChannelPanel(this.panel, this.channel, this.target);
                return Unit.INSTANCE;
            }
            default: {
                Regex regex = EpgFragment.PATTERN;
                this.fragment.showChannelPanel(this.panel, this.channel, this.target);
                return Unit.INSTANCE;
            }
        }
    }
}
