/*
 * Adapts a Kotlin callback that receives a Function0. It wraps that function, together with the
 * fragment, the controller and the overlay views, in a DeferredFragmentAction and enqueues it on
 * the PlayerController with an empty list. The two modes differ only in the mode, 0 or 1, passed
 * on to DeferredFragmentAction.
 */
package app.epg3;

import app.playback.PlayerOverlayViews;
import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class EpgFunctionHandler implements Function1 {
    public final int mode;
    public final PlayerController owner;
    public final EpgFragment fragment;
    public final PlayerOverlayViews holder;

    public EpgFunctionHandler(PlayerController playerController, EpgFragment epgFragment, PlayerOverlayViews playerOverlayViews, int i10) {
        this.mode = i10;
        this.owner = playerController;
        this.fragment = epgFragment;
        this.holder = playerOverlayViews;
    }

    @Override
    public final Object invoke(Object obj) {
        PlayerOverlayViews playerOverlayViews = this.holder;
        EpgFragment epgFragment = this.fragment;
        PlayerController playerController = this.owner;
        // The argument must be a Function0, or this cast throws ClassCastException.
        Function0 function0 = (Function0) obj;
        switch (this.mode) {
            case 0:
                playerController.enqueue(CollectionsKt.emptyList(), new DeferredFragmentAction(function0, epgFragment, playerController, playerOverlayViews, 0));
                return Unit.INSTANCE;
            default:
                playerController.enqueue(CollectionsKt.emptyList(), new DeferredFragmentAction(function0, epgFragment, playerController, playerOverlayViews, 1));
                return Unit.INSTANCE;
        }
    }
}
