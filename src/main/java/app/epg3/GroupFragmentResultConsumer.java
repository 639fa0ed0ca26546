/*
 * Finishes a group operation for one of two fragments, chosen by kind: 0 means GroupListFragment
 * and any other value means GroupVisibilityListFragment. A reload task runs only when no Throwable
 * came back, the value is Boolean.TRUE and the stored token still equals the fragment's current
 * counter, so stale results are dropped. The task is posted to the fragment's view, and nothing
 * happens when the view is gone.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupVisibilityListFragment;

import java.util.function.BiConsumer;

public final class GroupFragmentResultConsumer implements BiConsumer {
    public final int kind;
    public final androidx.fragment.app.Fragment fragment;
    public final int token;
    public final long anchorId;
    public final long extraId;

    public GroupFragmentResultConsumer(androidx.fragment.app.Fragment fragment, int token, long anchorId, long extraId, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.token = token;
        this.anchorId = anchorId;
        this.extraId = extraId;
    }

    @Override
    public final void accept(Object value, Object second) {
        switch (kind) {
            case 0: {
                GroupListFragment fragment = (GroupListFragment) this.fragment;
                Boolean success = (Boolean) value;
                // anchorId and extraId pass unchanged to the task, which also gets the token and
                // code 2.
                if (((Throwable) second) == null && Boolean.TRUE.equals(success) && this.token == fragment.loadRequestId.get()) {
                    View view = fragment.getView();
                    if (view != null) {
                        view.post(new GroupLoadTask(fragment, token, anchorId, extraId, 2));
                    }
                }
                return;
            }
            default: {
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) this.fragment;
                Boolean success = (Boolean) value;
                if (((Throwable) second) == null && Boolean.TRUE.equals(success) && this.token == fragment.requestCounter.get()) {
                    View view = fragment.getView();
                    if (view != null) {
                        view.post(new GroupVisibilityLoader(fragment, token, anchorId, extraId, 2));
                    }
                }
                return;
            }
        }
    }
}
