/*
 * Runs one of two startup actions on the given application, picked by kind: kind 0 runs the
 * integration session refresh, and any other kind schedules the post-first-content work.
 */
package app.epg3;

import com.albevo.wave_iptv.MyApplication;

public final class AppStartupTask implements Runnable {
    public final MyApplication application;
    public final int kind;

    public AppStartupTask(MyApplication application, int kind) {
        this.kind = kind;
        this.application = application;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0:
                MyApplication.runRequestIntegrationSessionRefresh(this.application);
                return;
            default:
                this.application.schedulePostFirstContentWork();
                return;
        }
    }
}
