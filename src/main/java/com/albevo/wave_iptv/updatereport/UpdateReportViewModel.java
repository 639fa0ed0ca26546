package com.albevo.wave_iptv.updatereport;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import account.SessionManager;

import com.albevo.wave_iptv.AppDatabase;

import app.dao.SessionUpdateHelper;

import app.diagnostics2.DiagnosticStatus;
import app.diagnostics2.StatsTracker;

import app.epg3.DeferredTargetRunnable;
import app.epg3.OrderSaveRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateReportViewModel extends AndroidViewModel {
    public final MutableLiveData statusLiveData = new MutableLiveData(StatsTracker.start());

    public final SessionManager repository;
    public final SessionUpdateHelper updateReportStore;
    public final ExecutorService executor;
    public final Handler mainHandler;
    public final MutableLiveData requestLiveData = new MutableLiveData();

    public long requestCounter;
    public boolean refreshing;
    public volatile boolean isCleared;

    public UpdateReportViewModel(Application application) {
        super(application);
        repository = SessionManager.getInstance(application);
        updateReportStore = new SessionUpdateHelper(application,
                AppDatabase.getInstance(application));
        // A single thread runs loads and report requests one at a time, in submit order.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // Starts a request unless the current one for this id was requested and has completed (is no longer busy).
    public final void requestReportIfNeeded(long accountId) {
        DiagnosticStatus current = (DiagnosticStatus) requestLiveData.getValue();
        // Skipped after clearing or for ids of 0 or below. Otherwise it re-requests unless the
        // stored state is for this id and its request completed: requestReport stores a busy
        // state for the id, and the result replaces it with one that is not busy.
        if (!isCleared && accountId > 0L
                && (current == null || current.runId != accountId || current.busy)) {
            requestReport(accountId, false);
        }
    }

    public final void loadStatus() {
        StatsTracker current = (StatsTracker) statusLiveData.getValue();
        if (current == null) {
            current = StatsTracker.start();
        }
        // Keeps the stats of the previous state, or of a fresh start when there is none.
        statusLiveData.setValue(new StatsTracker(current.stats));
        executor.execute(new DeferredTargetRunnable(this, 11));
    }

    public final void requestReport(long accountId, boolean automatic) {
        // Pre-increment makes the first token 1 and gives each request its own token.
        long token = ++requestCounter;
        requestLiveData.setValue(new DiagnosticStatus(0, accountId, 0L, true, automatic));
        executor.execute(new OrderSaveRunnable(this, automatic, accountId, token, 1));
    }

    @Override
    public final void onCleared() {
        // Set first, then pending main-thread callbacks are removed. shutdownNow interrupts the
        // running task and drops queued ones.
        isCleared = true;
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
    }
}
