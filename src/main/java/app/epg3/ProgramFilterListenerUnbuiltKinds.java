// Two statements of ProgramFilterListener's day choice (the program guide's day filter) that cannot compile here:
// ProgramGuideFragment has no onContentReset() and no autoScrollPending, and nothing in the tree shows what the reset
// cleared or which of its scroll flags (scrollPending, autoScrollEnabled) the pending auto-scroll is. They stand here
// as they are, out of the build; the staying choice stores the scroll anchor for the new day (which turns auto-scroll
// on when that day loads), hides "jump to live", sets currentDate and runs onDateChanged.
package app.epg3;

import com.albevo.wave_iptv.ProgramGuideFragment;

final class ProgramFilterListenerUnbuiltKinds {
    // In invoke's day branch, after the scroll anchor is stored and before setJumpToLiveVisible(false).
    static void resetContent(ProgramGuideFragment fragment) {
        fragment.onContentReset();
        fragment.autoScrollPending = true;
    }
}
