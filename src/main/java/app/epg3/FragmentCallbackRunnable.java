/*
 * Runs a callback only while its EpgFragment is added, so work posted after the fragment was
 * removed is dropped without a call. Both type values take the same check and make the same call,
 * and the callback's result is ignored.
 */
package app.epg3;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class FragmentCallbackRunnable implements Runnable {
    public final int type;
    public final EpgFragment fragment;
    public final Function0 callback;

    public FragmentCallbackRunnable(int i, EpgFragment epgFragment, Function0 function0) {
        this.type = i;
        this.fragment = epgFragment;
        this.callback = function0;
    }

    @Override
    public final void run() {
        int i = this.type;
        Function0 function0 = this.callback;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                // Only isAdded is checked; a fragment that is detached but still added still gets
                // the call.
                if (fragment.isAdded()) {
                    function0.invoke();
                    return;
                }
                return;
            default:
                Regex regex2 = EpgFragment.REGEX;
                if (fragment.isAdded()) {
                    function0.invoke();
                    return;
                }
                return;
        }
    }
}
