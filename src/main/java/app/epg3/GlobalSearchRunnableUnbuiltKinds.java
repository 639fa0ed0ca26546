// Kinds of GlobalSearchRunnable that nothing in this tree builds (no caller passes an action code above 4) and that cannot compile here; set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;

public final class GlobalSearchRunnableUnbuiltKinds implements Runnable {
    public final int action;
    public final GlobalSearchActivity activity;

    public GlobalSearchRunnableUnbuiltKinds(GlobalSearchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            default -> {
                activity.onSearchFinished();
            }
        }
    }
}
