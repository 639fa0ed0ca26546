package app.epg3;

import com.albevo.wave_iptv.ProgramGuideGridView;

public final class ProgramGuideGridCallback implements PlayerStateListener2 {
    public final ProgramGuideGridView guideGrid;

    public ProgramGuideGridCallback(ProgramGuideGridView programGuideGridView) {
        this.guideGrid = programGuideGridView;
    }

    @Override // app.epg3.PlayerStateListener2
    public final void onHide() {
        ProgramGuideGridView programGuideGridView = this.guideGrid;
        // Posted so the grid action runs after this callback returns, not inside it.
        programGuideGridView.post(new GridViewAction(programGuideGridView, 3));
    }

    @Override // app.epg3.PlayerStateListener2
    public final void onShow() {
        int i = ProgramGuideGridView.DEFAULT_INDEX;
        // On show, the focus state is updated with null.
        this.guideGrid.updateFocusState(null);
    }

    @Override // app.epg3.PlayerStateListener2
    public final void onReset() {}
}
