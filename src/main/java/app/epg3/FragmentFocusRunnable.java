/*
 * Runnable that focuses an IdFragment input: mode 0 focuses the URL field and any other mode the
 * password field. The chosen field must be non-null when it runs.
 */
package app.epg3;

import com.albevo.wave_iptv.IdFragment;

public final class FragmentFocusRunnable implements Runnable {
    public final int mode;
    public final IdFragment fragment;

    public FragmentFocusRunnable(IdFragment idFragment, int mode) {
        this.mode = mode;
        this.fragment = idFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.fragment.urlInput.requestFocus();
                return;
            default:
                this.fragment.passwordInput.requestFocus();
                return;
        }
    }
}
