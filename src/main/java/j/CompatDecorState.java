package j;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * State of an activity's compat decor that ChannelBridge's insets listener reads and updates: context the
 * context, actionModeView the action mode bar, subDecor the sub-decor, statusGuard the status guard view, overlayActionMode whether action modes
 * overlay the content, insetsRect and localRect two scratch rects.
 */
public final class CompatDecorState {
    public final Context context;
    public View actionModeView;
    public ViewGroup subDecor;
    public View statusGuard;
    public boolean overlayActionMode;
    public Rect insetsRect;
    public Rect localRect;

    public CompatDecorState(Context context) {
        this.context = context;
    }
}
