// A step of SeriesDetailsScrollView.requestChildFocus that cannot compile here: it tells SerieDetailsActivity.headerFocusWatcher that focus left the header area, a watcher (with onFocusLeft) of another version of the screen that the tree has under no name, whose class exists nowhere; set apart as it is (only the lines that moved, and their imports), out of the build.
package com.albevo.wave_iptv.ui.details;

import android.view.View;
import android.view.ViewParent;

import com.albevo.wave_iptv.SerieDetailsActivity;

abstract class SeriesDetailsScrollViewUnbuiltKinds {
    // In requestChildFocus(View, View), in the listener branch, after headerArea is looked up and
    // before the previous focus is checked.
    void notifyHeaderFocusLeft(SerieDetailsActivity activity, View headerArea, View focused) {
                // Notify when focus lands outside the header area.
                if (focused != headerArea) {
                    ViewParent parent = focused.getParent();
                    while (true) {
                        // A non-View parent means the walk reached the root without meeting
                        // headerArea.
                        if (!(parent instanceof View)) {
                            activity.headerFocusWatcher.onFocusLeft();
                            break;
                        }
                        if (parent == headerArea) {
                            break;
                        }
                        parent = parent.getParent();
                    }
                }
    }
}
