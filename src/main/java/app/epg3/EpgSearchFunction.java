/*
 * Defers a lookup on the EPG fragment. When invoked, it asks the fragment to resolve an index from
 * the scope's user id and the captured time, and returns the result boxed as an Integer.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class EpgSearchFunction implements Function0 {
    public final int mode;
    public final EpgFragment fragment;
    public final FavoritesPanelScope scope;
    public final long time;

    public EpgSearchFunction(EpgFragment epgFragment, FavoritesPanelScope favoritesPanelScope, long j, int i) {
        this.mode = i;
        this.fragment = epgFragment;
        this.scope = favoritesPanelScope;
        this.time = j;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                EpgFragment epgFragment = this.fragment;
                // The user id is read from the scope at invoke time, not at construction, so a
                // later change to it is seen; both modes run this same lookup.
                long j = this.scope.userId;
                Regex regex = EpgFragment.REGEX;
                return Integer.valueOf(epgFragment.resolveIndex(j, this.time));
            default:
                EpgFragment epgFragment2 = this.fragment;
                long j2 = this.scope.userId;
                Regex regex2 = EpgFragment.REGEX;
                return Integer.valueOf(epgFragment2.resolveIndex(j2, this.time));
        }
    }
}
