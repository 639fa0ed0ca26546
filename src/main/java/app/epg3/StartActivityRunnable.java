/*
 * Posted step for the splash screen. It launches the stored intent and then finishes the splash
 * activity. All four switching_field branches run the same two calls, so the value does not change
 * what happens.
 */
package app.epg3;

import android.content.Intent;

import com.albevo.wave_iptv.SplashActivity;

public final class StartActivityRunnable implements Runnable {
    public final /* synthetic */ int switching_field;
    public final /* synthetic */ SplashActivity f$0;
    public final /* synthetic */ Intent f$1;

    public /* synthetic */ StartActivityRunnable(SplashActivity splashActivity, Intent intent, int i) {
        this.switching_field = i;
        this.f$0 = splashActivity;
        this.f$1 = intent;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 0:
                SplashActivity activity = this.f$0;
                Intent intent = this.f$1;
                // startActivity comes before finish, so the next screen is launched before the
                // splash is closed.
                activity.startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return to it.
                activity.finish();
                return;
            case 1:
                SplashActivity activity2 = this.f$0;
                Intent intent2 = this.f$1;
                activity2.startActivity(intent2);
                activity2.finish();
                return;
            case 2:
                SplashActivity activity3 = this.f$0;
                Intent intent3 = this.f$1;
                activity3.startActivity(intent3);
                activity3.finish();
                return;
            default:
                SplashActivity activity4 = this.f$0;
                Intent intent4 = this.f$1;
                activity4.startActivity(intent4);
                activity4.finish();
                return;
        }
    }
}
