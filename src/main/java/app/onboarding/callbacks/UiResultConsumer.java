/*
 * Consumes a result for one of several activities, with the mode set at construction deciding how
 * the owner, the payload and the accepted value are cast and used. Mode 0 posts a follow-up with a
 * text result to the intro activity, and mode 1 marks one button as chosen within a group. Mode 2
 * opens an external player, mode 3 builds a summary of series metadata and posts a deferred task,
 * and any other mode hands flags to a splash task. Pairing a mode with the wrong owner type fails
 * with ClassCastException.
 */
package app.onboarding.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import account.FlagSet2;

import app.core.PlaylistUtils;
import app.epg3.BackgroundTask4;
import app.epg3.DeferredTask;
import app.ratings.SerieMetadata;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class UiResultConsumer implements Consumer {
    public final int mode;
    public final AppCompatActivity owner;
    public final Object payload;

    /**
     * Fixes mode 3 and keeps the title as the payload.
     */
    public UiResultConsumer(SerieDetailsActivity owner, long id, String title) {
        this.mode = 3;
        this.owner = owner;
        this.payload = title;
    }

    @Override
    public final void accept(Object o) {
        int mode = this.mode;
        int value1 = 0;
        Object provided = this.payload;
        AppCompatActivity owner = this.owner;
        switch (mode) {
            case 0: {
                Activity activity = (AppIntroActivity) owner;
                String payloadText = (String) provided;
                String resultText = (String) o;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Passes the accepted text first and the payload text second to PostedFollowUp
                // variant 26.
                activity.runOnUiThread(new androidx.fragment.app.PostedFollowUp(activity, resultText, payloadText, 26));
                return;
            }

            case 1: {
                GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                List list = (List) provided;
                Button button = (Button) o;
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    // Null entries are skipped. Only the reference-equal button ends up selected
                    // and activated, and if the button is not in the list, all entries are cleared
                    // but it is still stored below.
                    View candidate = (Button) iterator.next();
                    if (candidate == null) {
                        continue;
                    }
                    candidate.setSelected(candidate == button);
                    candidate.setActivated(candidate == button);
                }
                activity.selectedModeButton = button;
                return;
            }

            case 2: {
                SerieDetailsActivity activity = (SerieDetailsActivity) owner;
                Intent intent = (Intent) provided;
                String title = (String) o;
                // The intent comes from the payload and the title from the accepted value.
                PlaylistUtils.openExternalPlayer(activity, intent, title);
                return;
            }

            case 3: {
                SerieDetailsActivity activity = (SerieDetailsActivity) owner;
                String title = (String) provided;
                SerieMetadata metadata = (SerieMetadata) o;
                // Builds text such as "hasBackdrop=true, hasLogo=false, overviewLen=120". A null
                // overview counts as 0 through value1.
                StringBuilder builder = (new StringBuilder("hasBackdrop=")).append(!TextUtils.isEmpty(metadata.backdropUrl)).append(", hasLogo=").append(!TextUtils.isEmpty(metadata.logoUrl)).append(", overviewLen=");
                String overview = metadata.overview;
                final String summary = builder.append(overview != null ? overview.length() : value1).toString();
                SystemClock.elapsedRealtime();
                TextUtils.isEmpty(summary);
                // Queues DeferredTask variant 29 with the title and metadata on the activity's
                // main handler.
                activity.mainHandler.post(new DeferredTask(activity, title, metadata, 29));
                return;
            }

            default: {
                Activity activity = (SplashActivity) owner;
                String text = (String) provided;
                FlagSet2 flags = (FlagSet2) o;
                // Runs BackgroundTask4 variant 1 with the accepted flags and payload text on the
                // UI thread.
                activity.runOnUiThread(new BackgroundTask4(1, activity, flags, text));
                return;
            }

        }
    }

    /**
     * General constructor. The caller has to pair the owner type and payload with the mode that
     * run-time casts in accept expect.
     */
    public UiResultConsumer(AppCompatActivity owner, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }
}
