// The last step of ConnectionMenuSlideFragment.onViewCreated, which cannot compile here: it calls PanelConfig.start, a class that exists nowhere in the tree (no import names it, no file holds it) and whose work its one caller doesn't show; set apart as it is (only the line that moved), out of the build.
package com.albevo.wave_iptv.onboarding.slides;

abstract class ConnectionMenuSlideFragmentUnbuiltKinds {
    // At the end of ConnectionMenuSlideFragment.onViewCreated(View, Bundle); `this` there is the fragment.
    void startPanels() {
        PanelConfig.start(this);
    }
}
