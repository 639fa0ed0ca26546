/*
 * Defers a program list update for the EPG screen. When run, it hands the stored token and program
 * list to the fragment's applyProgramUpdate, and both kind values take that same path.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import java.util.List;

public final class EpgUpdateRunnable implements Runnable {
    /**
     * Stored, but it does not change what run does.
     */
    public final int kind;
    public final EpgFragment fragment;
    public final long token;
    public final List programs;

    public EpgUpdateRunnable(EpgFragment epgFragment, long token, List list, int kind) {
        this.kind = kind;
        this.fragment = epgFragment;
        this.token = token;
        this.programs = list;
    }

    @Override
    public final void run() {
        List programs = this.programs;
        long token = this.token;
        EpgFragment epgFragment = this.fragment;
        switch (this.kind) {
            case 0:
                epgFragment.applyProgramUpdate(token, programs);
                return;
            default:
                epgFragment.applyProgramUpdate(token, programs);
                return;
        }
    }
}
