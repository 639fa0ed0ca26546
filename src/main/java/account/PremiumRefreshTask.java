/*
 * Performs one premium-upkeep step on a PremiumManager, selected by the action code fixed at
 * construction. Action 0 removes any queued task and, if a device with redeemed access exists,
 * posts an action-4 task on the main handler after a delay computed from two stored timestamps;
 * action 4 clears pendingAction and calls refreshPremium with an action-1 task, which restores
 * state from prefs. Action 2 publishes whether premium is active, and action 3 removes the queued
 * task; pendingAction is how actions 0 and 3 find it.
 */
package account;

import android.content.SharedPreferences;
import android.os.Handler;

import app.history.WatchHistorySync;

public final class PremiumRefreshTask implements Runnable {
    public final int action;
    public final PremiumManager owner;

    public PremiumRefreshTask(PremiumManager premiumManager, int action) {
        this.action = action;
        this.owner = premiumManager;
    }

    @Override
    public final void run() {
        PremiumManager premiumManager = this.owner;
        switch (this.action) {
            case 0:
                SharedPreferences sharedPreferences = premiumManager.prefs;
                Handler handler = premiumManager.mainHandler;
                PremiumRefreshTask pending = premiumManager.pendingAction;
                // Removed before the access check, so a device without redeemed access ends with
                // nothing queued.
                if (pending != null) {
                    handler.removeCallbacks(pending);
                    premiumManager.pendingAction = null;
                }
                WatchHistorySync deviceInfo = premiumManager.getDevice();
                if (deviceInfo == null || !premiumManager.hasRedeemedAccess(deviceInfo)) {
                    return;
                }
                long now = System.currentTimeMillis();
                long lastRefresh = sharedPreferences.getLong("remotePremiumLastRefresh", 0L);
                // A missing attempt stamp defaults to the refresh stamp, so the six-hour rule
                // applies.
                long lastAttempt = sharedPreferences.getLong("remotePremiumLastRefreshAttempt", lastRefresh);
                long sinceRefresh = Math.max(0L, now - lastRefresh);
                long sinceAttempt = Math.max(0L, now - lastAttempt);
                long attemptDelay = 0;
                // With a refresh two hours ago and no later attempt, the delay is 21600000 -
                // 7200000 = 14400000 ms; an attempt made five minutes ago, later than that
                // refresh, instead gives 900000 - 300000 = 600000 ms. A zero or future refresh
                // stamp gives no delay.
                long refreshDelay = (lastRefresh <= 0 || now < lastRefresh) ? 0L : Math.max(0L, 21600000 - sinceRefresh);
                if (lastAttempt > 0 && now >= lastAttempt) {
                    attemptDelay = Math.max(0L, 900000 - sinceAttempt);
                }
                // Next refresh: six hours after the last success, or 15 minutes after a later attempt; never more than six hours away.
                handler.postDelayed(premiumManager.pendingAction = new PremiumRefreshTask(premiumManager, 4), Math.min(21600000L, lastAttempt > lastRefresh ? attemptDelay : refreshDelay));
                return;
            case 1:
                premiumManager.restoreFromPrefs();
                return;
            case 2:
                premiumManager.premiumStatus.postValue(Boolean.valueOf(premiumManager.isPremiumActive()));
                return;
            case 3:
                PremiumRefreshTask scheduled = premiumManager.pendingAction;
                if (scheduled != null) {
                    premiumManager.mainHandler.removeCallbacks(scheduled);
                    premiumManager.pendingAction = null;
                    return;
                }
                return;
            default:
                premiumManager.pendingAction = null;
                premiumManager.refreshPremium(new PremiumRefreshTask(premiumManager, 1), false);
                return;
        }
    }
}
