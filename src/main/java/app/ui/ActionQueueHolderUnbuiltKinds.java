// Kinds of ActionQueueHolder that nothing in this tree builds and that cannot compile here (kind 7 is built only by the name-rule preview mode, set apart in app/ui/adapter/PreviewAdapterUnbuiltKinds.kt; PreviewAdapter has no secondary/selectedId); set apart as they are, out of the build.
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import app.clicks.FocusRequester;
import app.ui.adapter.PreviewAdapter;

public final class ActionQueueHolderUnbuiltKinds implements View.OnKeyListener {
    public final int type;
    public final Object target;

    public ActionQueueHolderUnbuiltKinds(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (type) {
            case 7: {
                PreviewAdapter adapter = (PreviewAdapter) target;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Left and right are always consumed and hand focus to the adapter's
                    // requesters.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        ((FocusRequester) adapter.secondary).invoke();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        ((FocusRequester) adapter.selectedId).invoke();
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
}
