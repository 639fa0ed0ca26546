package androidx.leanback.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * State of leanback's progress bar manager as its delayed show task reads it (library copy; the
 * library keeps these fields private): e = progress bar enabled, b = root view the bar is added
 * to, f = showing requested, c = the bar once added.
 */
public class ProgressBarManagerState {
    public boolean e;
    public ViewGroup b;
    public boolean f;
    public View c;
}
