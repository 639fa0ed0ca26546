/*
 * Holds the system display density, read once when the class loads.
 */
package app.theme2;

import android.content.res.Resources;

public abstract class ScreenDensity {
    public static final float density = Resources.getSystem().getDisplayMetrics().density;
}
