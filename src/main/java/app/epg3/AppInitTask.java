/*
 * Runnable that passes its stored Span and MyApplication to one of two static MyApplication
 * methods, so either step can be queued as a task rather than called inline.
 */
package app.epg3;

import com.albevo.wave_iptv.MyApplication;

import nortador.Span;

/**
 * Runs one of MyApplication's deferred init steps, chosen by mode.
 */
public final class AppInitTask implements Runnable {
    public final int mode;
    public final Span manager;
    public final MyApplication application;

    public AppInitTask(Span manager, MyApplication application, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.application = application;
    }

    @Override
    public final void run() {
        // Mode 0 selects the onCreate block. Every other mode value falls through to the
        // post-first-content work.
        switch (mode) {
            case 0: {
                MyApplication.runOnCreateBlock(this.manager, this.application);
                return;
            }
            default: {
                MyApplication.runSchedulePostFirstContentWork(this.manager, this.application);
            }
        }
    }
}
