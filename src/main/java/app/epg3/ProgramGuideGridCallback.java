/*
 * Forwards guide events to a ProgramGuideGridView: a refresh posts GridViewAction 3 to the view's
 * queue, a window change clears its focus state with null, and a reset does nothing.
 */
package app.epg3;

import com.albevo.wave_iptv.ProgramGuideGridView;

public final class ProgramGuideGridCallback implements GuideListener {
    public final ProgramGuideGridView guideGrid;

    public ProgramGuideGridCallback(ProgramGuideGridView programGuideGridView) {
        this.guideGrid = programGuideGridView;
    }

    @Override // app.epg3.GuideListener
    public final void onRefresh() {
        ProgramGuideGridView programGuideGridView = this.guideGrid;
        // Posted rather than run inline, so it runs later on the view's UI queue.
        programGuideGridView.post(new GridViewAction(programGuideGridView, 3));
    }

    @Override // app.epg3.GuideListener
    public final void onWindowChanged() {
        int i = ProgramGuideGridView.DEFAULT_INDEX;
        // When the loaded window moves, the focus state is updated with null.
        this.guideGrid.updateFocusState(null);
    }

    public final void onReset() {}
}
