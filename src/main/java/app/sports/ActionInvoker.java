/*
 * Packages a deferred call as a Kotlin Function0 whose branch is picked by t. Modes 0 and 1 pass a
 * path string, a flag and query pairs to requestJson on a SoccersApiRepository or a SportsDbClient
 * and return its result. Every other mode, including the 2 set by the four-argument constructor,
 * adjusts the player controller, binds overlay views to an EPG fragment and returns Unit.
 */
package app.sports;

import androidx.media3.ui.PlayerView;

import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class ActionInvoker implements Function0 {
    public final int t;
    public final Object extra; public final boolean flag;
    public final Object argument;
    public final Object target;

    public ActionInvoker(boolean flag, PlayerView target, EpgFragment argument, PlayerOverlayViews extra) {
        this.t=2; this.flag=flag; this.target=target; this.argument=argument; this.extra=extra;
    }

    public ActionInvoker(Object target, String argument, boolean flag, Pair[] extra, int t) {
        this.t=t; this.target=target; this.argument=argument; this.flag=flag; this.extra=extra;
    }

    @Override public final Object invoke() {
        switch (t) {
            case 0: {
                Pair[] copy = (Pair[])extra;
                // The pairs go out as a fresh copy, so the callee never writes into the array this
                // invoker keeps for later calls.
                Pair[] pairs = Arrays.copyOf(copy, copy.length);
                return ((SoccersApiRepository)target).requestJson((String)argument, flag, pairs);
            }
            case 1: {
                Pair[] copy = (Pair[])extra;
                Pair[] pairs = Arrays.copyOf(copy, copy.length);
                return ((SportsDbClient)target).requestJson((String)argument, flag, pairs);
            }
            default: {
                PlayerView playerView = (PlayerView)target; EpgFragment epgFragment = (EpgFragment)argument; PlayerOverlayViews overlayViews = (PlayerOverlayViews)extra;
                Regex regex = EpgFragment.REGEX;
                // With a null player view the controller steps are skipped, but the overlay
                // binding below still runs.
                if (flag) {
                    if (playerView != null) playerView.hideController();
                    if (playerView != null) playerView.setUseController(false);
                }
                epgFragment.bindOverlayViews(overlayViews);
                return Unit.INSTANCE;
            }
        }
    }
}
