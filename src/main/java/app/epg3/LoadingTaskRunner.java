package app.epg3;

import com.albevo.wave_iptv.M3ULoadingActivity;

import app.callbacks2.ListenerDispatcher;

/**
 * Kind 0 refreshes the QR connection fragment, any other kind requests focus on the direct URL field;
 * holder.target must be an M3ULoadingActivity.
 */
public final class LoadingTaskRunner implements Runnable {
    public final ListenerDispatcher holder;
    public final int kind;

    public LoadingTaskRunner(ListenerDispatcher holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((M3ULoadingActivity) this.holder.target).qrConnectionFragment.refresh();
                break;
            default:
                ((M3ULoadingActivity) this.holder.target).directUrlFragment.requestUrlFocus();
                break;
        }
    }
}
