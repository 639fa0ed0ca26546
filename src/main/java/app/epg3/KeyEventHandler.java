/*
 * Default hooks that implementers may override; by default no key event is consumed and no
 * recording indicator is shown.
 */
package app.epg3;

import android.view.KeyEvent;

import app.recording.RecordingIndicatorState;

public interface KeyEventHandler {
    default boolean onKeyEvent(ProgramGuideSchedule programGuideSchedule, int keyCode, KeyEvent keyEvent) {
        // getClass() throws NullPointerException on a null schedule, so callers must pass one even
        // to these defaults.
        programGuideSchedule.getClass();
        return false;
    }

    default RecordingIndicatorState resolveFocusPolicy(GuideChannelItem item, ProgramGuideSchedule programGuideSchedule) {
        programGuideSchedule.getClass();
        return RecordingIndicatorState.NONE;
    }
}
