package j;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * State of an activity's compat decor that ChannelBridge's insets listener reads and updates: v the
 * context, G the action mode bar, L the sub-decor, N the status guard view, S whether action modes
 * overlay the content, n0 and o0 two scratch rects.
 */
public final class CompatDecorState {
    public final Context v;
    public View G;
    public ViewGroup L;
    public View N;
    public boolean S;
    public Rect n0;
    public Rect o0;

    public CompatDecorState(Context context) {
        this.v = context;
    }
}
