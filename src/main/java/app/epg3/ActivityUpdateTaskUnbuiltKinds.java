// Kinds of ActivityUpdateTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.M3ULoadingActivity;

public final class ActivityUpdateTaskUnbuiltKinds implements Runnable {
    public final int mode;
    public final M3uPlaylistImportTask owner;

    public ActivityUpdateTaskUnbuiltKinds(M3uPlaylistImportTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                M3ULoadingActivity loadingActivity = this.owner.activity;
                // The direct URL load starts only when that fragment exists and the pager is on
                // its first page. Otherwise the step does nothing.
                if (loadingActivity.directUrlFragment != null && loadingActivity.viewPager.getCurrentItem() == 0) {
                    loadingActivity.directUrlFragment.load();
                    return;
                }
                return;
        }
    }
}
