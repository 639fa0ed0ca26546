/*
 * Closes the intro flow after an import, in the way set by the mode passed in. Mode 0 goes
 * straight to the main screen's EPG when no films were counted, and otherwise asks the activity
 * for its content summary. Any other mode builds and shows that summary dialog from the
 * ImportCounts, then schedules a follow-up step after three seconds.
 */
package app.onboarding.callbacks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks2.DispatchRunnable;
import ui.DialogUtils;

import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;

public final class SummaryDialogTask implements Runnable {
   public final int mode;
   public final AppIntroActivity activity;
   public final AppIntroActivity.ImportCounts stats;

   public SummaryDialogTask(AppIntroActivity activity, AppIntroActivity.ImportCounts stats, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.stats = stats;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         // Only the film count is checked here; the series and channel counts do not change this
         // choice.
         if (this.stats.filmCount <= 0) {
            this.activity.analytics.logMainInterfaceReached();
            Intent intent = new Intent(this.activity, MainActivity2.class);
            intent.putExtra("navigateTo", "epg");
            intent.putExtra("extra_focus_integrated_menu_on_start", true);
            this.activity.startActivity(intent);
            this.activity.finish();
            // Called after finish, so the fade applies to leaving this activity and entering
            // MainActivity2.
            this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
         } else {
            this.activity.showContentSummary();
         }
         break;
      default: {
         View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_content_summary, null);
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         builder.setView(view);
         // the summary dialog cannot be cancelled
         builder.setCancelable(false);
         AlertDialog dialog = builder.create();
         DialogUtils.styleDialog(dialog, null);
         TextView filmsCount = (TextView)view.findViewById(R.id.tvFilmsCount);
         TextView seriesCount = (TextView)view.findViewById(R.id.tvSeriesCount);
         TextView channelsCount = (TextView)view.findViewById(R.id.tvChannelsCount);
         LinearLayout filmsStats = (LinearLayout)view.findViewById(R.id.llFilmsStats);
         LinearLayout seriesStats = (LinearLayout)view.findViewById(R.id.llSeriesStats);
         LinearLayout channelsStats = (LinearLayout)view.findViewById(R.id.llChannelsStats);
         Button okButton = (Button)view.findViewById(R.id.btnSummaryOk);
         // A row is made visible only for a positive count; a zero count leaves the row as the
         // layout declares it.
         if (this.stats.filmCount > 0) {
            filmsStats.setVisibility(View.VISIBLE);
            // Counts above 1 use the plural string, so a count of 1 gives "1 " plus the singular
            // label and a count of 2 gives the plural.
            String label = this.activity.getString(this.stats.filmCount > 1 ? R.string.content_films_plural
                  : R.string.content_films_singular);
            filmsCount.setText(this.stats.filmCount + " " + label);
         }
         if (this.stats.seriesCount > 0) {
            seriesStats.setVisibility(View.VISIBLE);
            String label = this.activity.getString(this.stats.seriesCount > 1 ? R.string.content_series_plural
                  : R.string.content_series_singular);
            seriesCount.setText(this.stats.seriesCount + " " + label);
         }
         if (this.stats.channelCount > 0) {
            channelsStats.setVisibility(View.VISIBLE);
            String label = this.activity.getString(this.stats.channelCount > 1 ? R.string.content_channels_plural
                  : R.string.content_channels_singular);
            channelsCount.setText(this.stats.channelCount + " " + label);
         }
         // IntroDialogClick in mode 0 receives this activity and the dialog, and handles the OK
         // button.
         okButton.setOnClickListener(new IntroDialogClick(this.activity, dialog, 0));
         dialog.show();
         // 3000 ms after show, a DispatchRunnable with mode 2 runs on the main thread with this
         // activity and dialog; the Handler is not stored, so nothing here cancels it.
         new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this.activity, dialog, 2), 3000L);
      }
      }

   }
}
