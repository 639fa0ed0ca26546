package settings;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.function.Consumer;

import app.core.IntegrationSettingsRow;
import app.privavia.sync.PrivaViaStatus;
import trakt.sync.TraktSyncSettings;

/**
 * Takes the account info that IntegrationSettingsRow.refreshAccountInfo loads off the main thread
 * (slot 0 the Trakt sync settings, slot 1 the PrivaVia status, both of one user) and posts it to
 * the main thread, where the Trakt and PrivaVia rows show it. A reply to an older request, or one
 * that arrives after the rows were detached, is dropped.
 */
public final class PostingConsumer implements Consumer {
    public final IntegrationSettingsRow row;
    public final long userId;
    public final int requestId;

    public PostingConsumer(IntegrationSettingsRow row, long userId, int requestId) {
        this.row = row;
        this.userId = userId;
        this.requestId = requestId;
    }

    @Override
    public void accept(Object result) {
        Object[] load = (Object[]) result;
        new Handler(Looper.getMainLooper()).post(() -> bind(load));
    }

    public void bind(Object[] load) {
        IntegrationSettingsRow row = this.row;
        MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) row.fragment;
        if (row.detached || !fragment.isAdded() || row.requestCounter != this.requestId || load == null) {
            return;
        }
        TraktSyncSettings trakt = (TraktSyncSettings) load[0];
        if (trakt != null) {
            row.bindAccountSummary((View) row.traktRow, trakt.connected, trakt.username);
        }
        PrivaViaStatus status = (PrivaViaStatus) load[1];
        if (status != null) {
            row.bindAccountSummary((View) row.privaViaRow, status.linked, status.username);
        }
    }
}
