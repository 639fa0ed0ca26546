/*
 * Runs one startup step for a loading screen, picked by action. Action 0 reads the launch bundle
 * and the target activity class, loads credentials and opens either series or movie content.
 * Actions 1 and 2 mark the minimum delay as elapsed, and any other value marks the data as ready.
 * Each of these flag changes is followed by a call to launchWhenReady.
 */
package app.epg3;

import android.content.Intent;

import com.albevo.wave_iptv.LoadingActivity;
import com.albevo.wavetvplayer.R;

public final class LoadingRunnable implements Runnable {
   public final int action;
   public final LoadingActivity activity;

   


   public LoadingRunnable(LoadingActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch (action){
         case 0:
            try {

               activity.intentExtras = activity.getIntent().getBundleExtra("data");
               String nextActivity = activity.getIntent().getStringExtra("next_activity");
               // Both the data bundle and the next_activity class name are required. The class is
               // resolved by name, and an unknown name ends in the initialisation error.
               if (activity.intentExtras != null && nextActivity != null) {
                  Class<?> nextActivityClass = Class.forName(nextActivity);
                  activity.nextIntent = new Intent(activity, nextActivityClass);
                  activity.loadCredentials();
                  // Only exceptions thrown while reading the type or opening content show the
                  // loading error here; loadCredentials runs outside this inner try.
                  try {
                     String type = activity.intentExtras.getString("type", "");
                     if ("series".equals(type)) {
                        activity.openSeries();
                     } else if ("movie".equals(type)) {
                        activity.openMovie();
                     } else {
                        activity.showError(activity.getString(R.string.error_type_contenu_non_supporte));
                     }
                  } catch (Exception e) {
                     activity.showError(activity.getString(R.string.error_chargement));
                  }


               } else {
                  activity.showError("Donn\u00e9es d'intention manquantes");
               }
            } catch (ClassNotFoundException error) {
               activity.showError(activity.getString(R.string.error_lors_de_initialisation));
            }
            return;
         case 1:
            activity.minDelayElapsed = true;
            activity.launchWhenReady();
            return;
         case 2:
            activity.minDelayElapsed = true;
            activity.launchWhenReady();
            return;
         default:
            activity.dataReady = true;
            activity.launchWhenReady();
            return;
      }
   }
}
