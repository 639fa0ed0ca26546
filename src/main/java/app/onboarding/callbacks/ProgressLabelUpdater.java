/*
 * Updates one row of the parallel import progress panel from a section label. The lowercased label
 * is matched against English and French spellings and mapped to one of four rows: categories,
 * series, VOD or live. That row's text gets a localized name with counts, and its check icon
 * appears once the section is complete. A label matching none of the spellings changes nothing.
 */
package app.onboarding.callbacks;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

public final class ProgressLabelUpdater implements Runnable {
    public final AppIntroActivity action;
    public final String label;
    public final FrameLayout container;
    public final int total;
    public final int done;
    public final boolean complete;

    public ProgressLabelUpdater(AppIntroActivity appIntroActivity, String label, FrameLayout frameLayout, int total, int done, boolean complete) {
        this.action = appIntroActivity;
        this.label = label;
        this.container = frameLayout;
        this.total = total;
        this.done = done;
        this.complete = complete;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppIntroActivity appIntroActivity = this.action;
        String str = this.label;
        int index;
        // Matching uses the lowercased label, so "Séries" and "SÉRIES" both reach index 2.
        switch (str.toLowerCase()) {
            case "catégories":
                index = 0;
                break;
            case "series":
                index = 1;
                break;
            case "séries":
                index = 2;
                break;
            case "vod":
                index = 3;
                break;
            case "live":
                index = 4;
                break;
            case "films":
                index = 5;
                break;
            case "chaines":
                index = 6;
                break;
            case "chaînes":
                index = 7;
                break;
            case "categories":
                index = 8;
                break;
            default:
                index = -1;
                break;
        }
        FrameLayout frameLayout = this.container;
        TextView textView = null;
        ImageView imageView = null;
        // Indexes in the same group name the same row; for example, "vod" and "films" both update
        // the VOD label and check icon.
        switch (index) {
            case 0:
            case 8:
                textView = (TextView) frameLayout.findViewById(R.id.tvCategoriesLabel);
                imageView = (ImageView) frameLayout.findViewById(R.id.ivCategoriesCheck);
                break;
            case 1:
            case 2:
                textView = (TextView) frameLayout.findViewById(R.id.tvSeriesLabel);
                imageView = (ImageView) frameLayout.findViewById(R.id.ivSeriesCheck);
                break;
            case 3:
            case 5:
                textView = (TextView) frameLayout.findViewById(R.id.tvVodLabel);
                imageView = (ImageView) frameLayout.findViewById(R.id.ivVodCheck);
                break;
            case 4:
            case 6:
            case 7:
                textView = (TextView) frameLayout.findViewById(R.id.tvLiveLabel);
                imageView = (ImageView) frameLayout.findViewById(R.id.ivLiveCheck);
                break;
        }
        boolean z2 = this.complete;
        // If the row's label view is missing, the text update is skipped, but the check icon is
        // still handled.
        if (textView != null) {
            // Each spelling is replaced by the localized row name; an unmatched label keeps its
            // own text.
            switch (str.toLowerCase()) {
                case "catégories":
                case "categories":
                    str = appIntroActivity.getString(R.string.parallel_categories_processing);
                    break;
                case "series":
                case "séries":
                    str = appIntroActivity.getString(R.string.parallel_series_processing);
                    break;
                case "vod":
                case "films":
                    str = appIntroActivity.getString(R.string.parallel_vod_processing);
                    break;
                case "live":
                case "chaines":
                case "chaînes":
                    str = appIntroActivity.getString(R.string.parallel_live_processing);
                    break;
                default:
                    break;
            }
            // With a total, the text reads "name : done/total", for example 40 done of 120 gives
            // "name : 40/120". Without a total it shows only the done count, and only once there
            // is progress or the section is complete; otherwise the old text stays.
            int i2 = this.total;
            int i3 = this.done;
            if (i2 > 0) {
                textView.setText(str + " : " + i3 + "/" + i2);
            } else if (i3 > 0 || z2) {
                textView.setText(str + " : " + i3);
            }
        }
        if (imageView != null) {
            // The check icon is only ever shown here, never hidden.
            if (z2) {
                imageView.setVisibility(View.VISIBLE);
                // The first completed section also reveals loadingMessageView (visibility 0 is
                // View.VISIBLE) with the background EPG download message. Later completions find
                // it already visible and leave it as it is.
                if (appIntroActivity.loadingMessageView != null && appIntroActivity.loadingMessageView.getVisibility() != 0) {
                    appIntroActivity.loadingMessageView.setVisibility(View.VISIBLE);
                    appIntroActivity.loadingMessageView.setText(appIntroActivity.getString(R.string.epg_background_download));
                }
            }
        }
    }
}
