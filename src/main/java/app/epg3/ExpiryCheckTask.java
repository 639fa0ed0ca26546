/*
 * Fetches account info through XtreamApiClient, reads user_info.exp_date and posts a result task
 * to the fragment's mainHandler. With an expiry it posts a ProgressUpdateTask carrying the
 * formatted date. Otherwise it posts a PlaylistStatusTask whose last argument is 0 when no expiry
 * is found and 1 when anything throws. The start, expiry, attempt and anchor values given to the
 * constructor go unchanged to whichever task is posted.
 */
package app.epg3;

import android.content.Context;
import android.view.View;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

import app.core.AppUtils;
import app.ratings.XtreamApiClient;

import org.json.JSONObject;

/**
 * Looks up the account expiry date and posts the outcome to PlaylistGeneralFragment.
 */
public final class ExpiryCheckTask implements Runnable {
    public final Context context;
    public final long startedAt;
    public final long expiresAt;
    public final int attempt;
    public final View anchorView;

    public final PlaylistGeneralFragment fragment;
    public final XtreamApiClient api;

    public ExpiryCheckTask(PlaylistGeneralFragment fragment, XtreamApiClient api, Context context, long startedAt,
            long expiresAt, int attempt, View anchorView) {
        this.fragment  = fragment;
        this.api       = api;
        this.context   = context;
        this.startedAt = startedAt;
        this.expiresAt = expiresAt;
        this.attempt   = attempt;
        this.anchorView = anchorView;
    }

    @Override
    public final void run() {
        PlaylistGeneralFragment fragment = this.fragment;
        XtreamApiClient api = this.api;
        Context context = this.context;
        long startedAt = this.startedAt;
        long expiresAt = this.expiresAt;
        int attempt = this.attempt;
        View anchorView = this.anchorView;
        try {
            // The get() call and the cast are both inside the try, so a failed lookup or a result
            // that is not a JSONObject ends in the status-1 branch.
            JSONObject response = (JSONObject) api.getAccountInfo().get();
            if (response != null && response.has("user_info")) {
                JSONObject userInfo = response.getJSONObject("user_info");
                // A JSON null or an absent exp_date becomes the empty string. That leads to the
                // status-0 task instead of a parse.
                String expDate = userInfo.isNull("exp_date") ? "" : userInfo.optString("exp_date", "");
                if (!expDate.isEmpty()) {
                    // exp_date is in seconds
                    long expiryMillis = Long.parseLong(expDate) * 1000L;
                    // Example: exp_date "1700000000" gives 1700000000000 ms. A non-numeric value
                    // makes parseLong throw and lands in the catch.
                    String formatted = AppUtils.formatDateFromMillis(context, expiryMillis, 2);
                    // ProgressUpdateTask gets both the formatted text and the raw millisecond
                    // value. The return stops the fallback status post below from also running.
                    fragment.mainHandler.post(new ProgressUpdateTask(fragment, startedAt, expiresAt, attempt,
                            anchorView, formatted, expiryMillis));
                    return;
                }
            }
            fragment.mainHandler.post(new PlaylistStatusTask(fragment, startedAt, expiresAt, attempt, anchorView, 0));
        } catch (Exception e) {
            fragment.mainHandler.post(new PlaylistStatusTask(fragment, startedAt, expiresAt, attempt, anchorView, 1));
        }
    }
}
