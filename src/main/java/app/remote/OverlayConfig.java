package app.remote;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Supplies the view a FocusOverlay clips while it tracks its container; invoke() returns null
 * when there is no such view.
 */
public interface OverlayConfig extends Function0<View> {
}
