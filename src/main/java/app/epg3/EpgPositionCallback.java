/*
 * Receives a ready flag after a guide positioning attempt and decides whether the guide counts as
 * positioned. It keeps the request that started the attempt. It acts only while that request,
 * matched by start time, is still the fragment's pending request and has not asked for focus. On
 * success it sets the positioned flag; in every other acting case it resets positioning.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EpgPositionCallback implements Function1 {

    public final EpgFragment fragment;

    public final PendingFocusRequest request;

    public final View anchorView;

    public final long startTime;

    public final org.threeten.bp.LocalDate positionSpec;

    public final ViewMode layoutSpec;

    public EpgPositionCallback(long startTime, View view, EpgFragment epgFragment, org.threeten.bp.LocalDate positionSpec, PendingFocusRequest pendingFocusRequest, ViewMode viewMode) {
        this.fragment = epgFragment;
        this.request = pendingFocusRequest;
        this.anchorView = view;
        this.startTime = startTime;
        this.positionSpec = positionSpec;
        this.layoutSpec = viewMode;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Boolean. A null argument throws when it is unboxed.
        boolean ready = ((Boolean) obj).booleanValue();
        EpgFragment epgFragment = this.fragment;
        PendingFocusRequest pendingFocusRequest = epgFragment.pendingRequest;
        if (pendingFocusRequest != null) {
            long startedAt = pendingFocusRequest.getStartedAt();
            PendingFocusRequest request = this.request;
            // Only act if the callback still belongs to the current request.
            if (startedAt == request.getStartedAt() && !pendingFocusRequest.getRequestFocus()) {
                // Because && short-circuits, tryPositionGuide runs only when ready is true. Any of
                // these falls through to resetPositioning: a false ready, a failed attempt, or a
                // position already reported.
                if (ready
                        && EpgFragment.tryPositionGuide(this.startTime, this.anchorView, epgFragment, this.positionSpec, request, this.layoutSpec)
                        && !epgFragment.guidePositionReported) {
                    epgFragment.putFlag("myWaveGuidePositioned", true);
                } else {
                    epgFragment.resetPositioning();
                }
            }
        }
        // Function1 callers expect a result, so Unit is returned.
        return Unit.INSTANCE;
    }
}
