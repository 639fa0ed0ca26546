// Kinds of e_2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package android.support.v4.media;

import android.view.View;
import androidx.leanback.app.DetailsSupportFragment;

public final class e_2UnbuiltKinds {
    public final int kind;
    public final Object target;

    public e_2UnbuiltKinds(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public View s(int direction, View focused) {
        switch (kind) {
            case 2:
                {
                    DetailsSupportFragment fragment = (DetailsSupportFragment) target;
                    View rowsView = fragment.Y.b;
                    if (rowsView != null && rowsView.hasFocus()) {
                        if (direction == 33) {
                            View titleView = fragment.c;
                            if (titleView != null && titleView.hasFocusable()) {
                                focused = fragment.c;
                            }
                        }
                    } else {
                        View titleView = fragment.c;
                        if (titleView != null && titleView.hasFocus() && direction == 130) {
                            View rows = fragment.Y.b;
                            if (rows != null) {
                                focused = rows;
                            }
                        }
                    }
                    return focused;
                }
        }
        return null;
    }
}
