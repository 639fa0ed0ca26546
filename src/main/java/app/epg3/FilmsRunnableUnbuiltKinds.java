// Kinds of FilmsRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsRunnableUnbuiltKinds implements Runnable {

    public final int action;
    public final FilmsActivity activity;

    public FilmsRunnableUnbuiltKinds(FilmsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        switch (action) {
            case 8: {
                activity.drawerLayout.r();
                return;
            }
        }
    }
}
